package cn.calraria.nanxj.component.idcardbluetooth;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The address of the paired Bluetooth card reader; empty when none was paired.
 */
public class BluetoothPairPref {

    private static final String KEY = "BLUETOOTH_PAIRED_DEVICE";

    public static void save(Context context, String address) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString(KEY, address).apply();
    }

    public static String read(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(KEY, "");
    }
}
