package cn.calraria.nanxj.util;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.junit.Assert.*;

/**
 * The card id taken from an NFC intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    private static String load(byte[] id, Tag tag) {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
        return CardReader.load(tag == null ? intent : intent.putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    @Test
    public void cardIdIsUpperCaseHexOfExtraIdUnlessAllZeros() {
        assertEquals("0ABCFF12", load(new byte[]{0x0a, (byte) 0xbc, (byte) 0xff, 0x12}, null));
        assertEquals("00000001", load(new byte[]{0, 0, 0, 1}, null));
        // All zeros is no card id: the tag is asked instead; one without NfcB gives 00000000.
        assertEquals("00000000", load(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, ShadowNfcAdapter.createMockTag()));
    }
}
