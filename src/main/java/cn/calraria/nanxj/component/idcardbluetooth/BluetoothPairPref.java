package cn.calraria.nanxj.component.idcardbluetooth;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.calraria.nanxj.model.AppPref;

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
        return AppPref.read(context, KEY);
    }
}
