/*
 * Checks that tapping an ID card over NFC fills the express form and the register tab, saves the
 * card to the server, and that the NFC read icon sends the user to the NFC settings when NFC is
 * off. setUp turns on the NFC feature, makes a fresh card id and puts the card data on the reader.
 * Each test delivers an NFC tap intent to a running activity and then polls until the form fields
 * show the card data. The server copy is then looked up by the card id in hex.
 */
package cn.calraria.nanxj.component.express;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.first.FirstActivity;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ID card tapped over NFC fills the express form and the register form.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardReadTest {
    /**
     * Four-byte card id. Each test fills it with random bytes in setUp, so each test queries its
     * own card path on the server.
     */
    private final byte[] cardId = new byte[4];
    /**
     * Upper-case hex form of cardId, used in the server path by cloudCard.
     */
    private String hexId;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.server();
        // The feature must be there before anything asks for the NFC service.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        // Random bytes give each test a card id of its own.
        new Random().nextBytes(cardId);
        // Fixes the first byte, so hexId always starts with 5A and the int read from the buffer is
        // positive.
        cardId[0] = 0x5A;
        // ByteBuffer reads big-endian, so the hex follows the byte order: bytes 5A 01 02 03 give
        // 0x5A010203 and then "5A010203".
        hexId = String.format("%08X", ByteBuffer.wrap(cardId).getInt());
        // The card lying on the reader.
        TestSupport.putCardOnReader("CardNo=110101198001010017\nName=李四\nNationL=汉\nBorn=19800101\n");
    }

    @After
    public void tearDown() {
        // Clears what putCardOnReader left, so the card does not carry over into the next test.
        System.clearProperty("otg.card.file");
    }

    /**
     * Builds the intent a card tap sends. Only EXTRA_ID is set, so the code under test can rely on
     * nothing but the id.
     */
    private Intent tap() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, cardId);
    }

    /**
     * Asks the server for the card saved under hexId. The polls below treat null as "not saved
     * yet".
     */
    private JsonObject cloudCard() {
        try {
            return TestSupport.call("POST", "idcardapi/cards/" + hexId + "/query", new JsonObject(), null);
        } catch (Exception e) {
            // Wraps checked exceptions so that the call can be used inside idleUntil lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void nfcTapFillsExpressFormSavesCardAndSecondTapNeedsNoReader() {
        ActivityController<ExpressActivity> controller = Robolectric.buildActivity(ExpressActivity.class).setup();
        ExpressActivity activity = controller.get();

        // newIntent hands the tap to the activity that is already running, the way a second NFC
        // dispatch reaches it.
        controller.newIntent(tap());
        assertTrue(TestSupport.idleUntil(() -> TestSupport.text(activity, R.id.expresserName).equals("李四"), 10000));
        assertEquals("110101198001010017", TestSupport.text(activity, R.id.expresserId));
        assertEquals("汉", TestSupport.text(activity, R.id.expresserNation));
        // The card is saved to the server in the background, so this polls instead of checking
        // once.
        assertTrue(TestSupport.idleUntil(() -> cloudCard() != null, 10000));
        assertEquals("110101198001010017", cloudCard().get("identifyCode").getAsString());

        // The card is read once: a second tap, with nothing on the reader, still fills the form.
        System.clearProperty("otg.card.file");
        ((TextView) activity.findViewById(R.id.expresserName)).setText("");
        ((TextView) activity.findViewById(R.id.expresserId)).setText("");
        // Same card id as the first tap. With the reader emptied, only the copy saved earlier can
        // fill the form.
        controller.newIntent(tap());
        assertTrue(TestSupport.idleUntil(() -> TestSupport.text(activity, R.id.expresserName).equals("李四"), 10000));
        assertEquals("110101198001010017", TestSupport.text(activity, R.id.expresserId));
    }

    @Test
    public void nfcTapOnRegisterTabFillsNameIdAndBirthday() {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select(); // 注册
        // Runs the tab switch, so the register fragment is attached before the tap arrives.
        shadowOf(Looper.getMainLooper()).idle();

        controller.newIntent(tap());
        assertTrue(TestSupport.idleUntil(() -> TestSupport.text(activity, R.id.editChineseName).equals("李四"), 10000));
        assertEquals("110101198001010017", TestSupport.text(activity, R.id.editIdentifyCode));
        assertEquals("19800101", TestSupport.text(activity, R.id.editBirthday));
        assertTrue(TestSupport.idleUntil(() -> cloudCard() != null, 10000));
    }

    @Test
    public void withNfcOffReadIconOpensNfcSettingsAndShowsNfcOnAfterReturn() {
        // Returns a non-null adapter only because setUp declared the NFC feature.
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        nfc.setEnabled(false);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((TabLayout) first.findViewById(R.id.tabLayout)).getTabAt(1).select(); // 注册
        // The click goes to the read icon itself on the register tab and to its container on the
        // express screen.
        opensNfcSettings(nfc, first, R.id.bluetoothReadInfo);
        // Turned off again because the first helper call left NFC on.
        nfc.setEnabled(false);
        opensNfcSettings(nfc, Robolectric.buildActivity(ExpressActivity.class).setup().get(), R.id.bluetoothReadInfoLL);
    }

    /** NFC off: a tap on the read icon asks for the NFC settings; back with NFC on, the icon shows it. */
    private static void opensNfcSettings(ShadowNfcAdapter nfc, Activity activity, int readIcon) {
        // The icon always checked is bluetoothReadInfo, whatever view receives the click; its
        // background tells the NFC state.
        assertEquals(R.drawable.icon_nfc_disable,
                shadowOf(activity.findViewById(R.id.bluetoothReadInfo).getBackground()).getCreatedFromResId());
        activity.findViewById(readIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen must be opened for a result, or no return would refresh the icon.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NFC_SETTINGS, asked.getAction());

        nfc.setEnabled(true);
        // RESULT_CANCELED still has to refresh the icon, so the refresh must read the adapter
        // state and not the result code.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.icon_nfc,
                shadowOf(activity.findViewById(R.id.bluetoothReadInfo).getBackground()).getCreatedFromResId());
    }
}
