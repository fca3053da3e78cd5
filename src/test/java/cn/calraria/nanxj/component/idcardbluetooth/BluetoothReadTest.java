/*
 * Checks reading the ID card through a Bluetooth reader on the express screen, the register tab
 * and the demo screen. It also checks pairing a reader from the device list when none is saved.
 * setUp turns Bluetooth on and puts the card on the reader. Most tests save READER as the paired
 * address before the activity starts, so a tap on the read icon goes straight to a read. One test
 * holds the background read back and runs it only after the screen is destroyed.
 */
package cn.calraria.nanxj.component.idcardbluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.express.ExpressActivity;
import cn.calraria.nanxj.component.first.FirstActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading the ID card over a paired Bluetooth reader (no NFC on the device).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReadTest {
    /**
     * MAC address used as the paired reader and as the bonded device the list shows.
     */
    private static final String READER = "00:11:22:33:44:55";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.server();
        // Bluetooth on, so the screens reach the read or pairing path instead of asking the system
        // to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestSupport.putCardOnReader("CardNo=320102199003070011\nName=王五\nNationL=回\nBorn=19900307\n");
    }

    @After
    public void tearDown() {
        System.clearProperty("otg.card.file");
    }

    @Test
    public void expressReadButtonReadsCardFromPairedReader() {
        // Saved before the activity is built, so the screen finds a paired reader from its first
        // frame.
        BluetoothPairPref.save(RuntimeEnvironment.getApplication(), READER);
        ExpressActivity activity = Robolectric.buildActivity(ExpressActivity.class).setup().get();

        activity.findViewById(R.id.bluetoothReadInfoLL).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.text(activity, R.id.expresserName).equals("王五"), 10000));
        assertEquals("320102199003070011", TestSupport.text(activity, R.id.expresserId));
        assertEquals("回", TestSupport.text(activity, R.id.expresserNation));
    }

    @Test
    public void leavingTheRegisterTabWhileTheCardIsReadIsHarmless() {
        BluetoothPairPref.save(RuntimeEnvironment.getApplication(), READER);
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabAt(1).select(); // 注册
        shadowOf(Looper.getMainLooper()).idle();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected into held instead of running, so the read can be started
        // after the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        controller.get().findViewById(R.id.bluetoothReadInfo).performClick();
        // Exactly one background task comes from the tap; if it were more or none, the test would
        // not be timing the read it means to.
        assertEquals(1, held.size());
        controller.pause().stop().destroy();
        // Runs the read against the destroyed screen. The test passes if this and the looper work
        // that follows throw nothing.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutPairedReaderDeviceListPairsTheChosenDevice() {
        ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class).setup().get();
        express.findViewById(R.id.bluetoothReadInfoLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no saved reader, the tap starts DeviceListActivity for a result.
        ShadowActivity.IntentForResult pair = shadowOf(express).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pair.intent.getComponent().getClassName());

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER);
        shadowOf(device).setName("IDCARD");
        // The shadow adapter lists only this device as bonded, so it is row 0 of the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pair.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.listDevices);
        // Each row is name, newline, address.
        assertEquals("IDCARD\n" + READER, devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Passes the list's result back to the express screen, which must save the chosen address.
        shadowOf(express).receiveResult(pair.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(READER, BluetoothPairPref.read(express));
        shadowOf(Looper.getMainLooper()).idle();
        express.findViewById(R.id.bluetoothReadInfoLL).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.text(express, R.id.expresserName).equals("王五"), 10000));
    }

    @Test
    public void demoScreenReadsName() {
        BluetoothPairPref.save(RuntimeEnvironment.getApplication(), READER);
        BluetoothDemoActivity activity = Robolectric.buildActivity(BluetoothDemoActivity.class).setup().get();
        // The demo screen shows the paired state from the saved address as soon as it opens.
        assertEquals("已配对", TestSupport.text(activity, R.id.buttonBluetoothPaired));

        activity.findViewById(R.id.buttonReadInfo).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.text(activity, R.id.textViewName).equals("姓名：王五"), 10000));
        assertEquals("身份证号：320102199003070011", TestSupport.text(activity, R.id.textViewCardNo));
    }
}
