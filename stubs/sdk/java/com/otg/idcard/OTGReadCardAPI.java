// Stand-in for the OTG/Bluetooth ID-card reader device and its decoding server. The card lying on
// the reader is a java.util.Properties file (UTF-8) named by the system property "otg.card.file",
// keyed by the getter names (CardNo, Name, SexL, NationL, Born, Address, Police, Activity).
package com.otg.idcard;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class OTGReadCardAPI {
    public static final int READ_OK = 90;
    public static final int READ_FAILED = 41;
    public static final int TIMEOUT = 2;
    public static final int NO_SERVER = 42;
    public static final int SERVER_BUSY = 43;

    public static final String CARD_FILE_PROPERTY = "otg.card.file";

    private final Context context;
    private String mac;
    private Properties card = new Properties();

    public OTGReadCardAPI(Context context) {
        this.context = context;
    }

    public void setmac(String mac) {
        this.mac = mac;
    }

    public int NfcReadCard(Intent intent) {
        if (intent == null || (!intent.hasExtra(NfcAdapter.EXTRA_TAG) && !intent.hasExtra(NfcAdapter.EXTRA_ID))) {
            return READ_FAILED;
        }
        // Only checks that the intent carries an NFC tag or id; the tag is never read, unlike the
        // real SDK, which reads the card through it.
        return readCardFile();
    }

    public int BtReadCard(BluetoothAdapter adapter) {
        if (adapter == null || mac == null || mac.isEmpty()) {
            return READ_FAILED;
        }
        // The adapter and the setmac address are only checked for presence; no Bluetooth link is
        // opened, as a real reader needs.
        return readCardFile();
    }

    private int readCardFile() {
        card = new Properties();
        String path = System.getProperty(CARD_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return READ_FAILED;
        }
        Properties read = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            read.load(reader);
        } catch (IOException | IllegalArgumentException e) {
            return READ_FAILED;
        }
        card = read;
        return READ_OK;
    }

    public void release() {
        card = new Properties();
    }

    private String field(String key) {
        return card.getProperty(key, "");
    }

    public String Activity() { return field("Activity"); }
    public String CardNo() { return field("CardNo"); }
    public String Name() { return field("Name"); }
    public String SexL() { return field("SexL"); }
    public String NationL() { return field("NationL"); }
    public String Born() { return field("Born"); }
    public String Address() { return field("Address"); }
    public String Police() { return field("Police"); }
}
