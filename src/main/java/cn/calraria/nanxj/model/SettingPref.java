/*
 * Saves and reads one boolean upload setting under the key UPLOAD_PREF. It uses the default
 * SharedPreferences through the activity's application context, the same store AppPref uses.
 */
package cn.calraria.nanxj.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingPref {

    private static String upload_key = "UPLOAD_PREF";


    /**
     * apply updates memory at once, so a following readUploadSet returns the new value even before
     * the disk write finishes.
     */
    public static void saveUploadSet(Activity activity, boolean uploaded) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                (activity.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(upload_key, uploaded);
        // Commit the edits!
        editor.apply();
    }


    public static boolean readUploadSet(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                (activity.getApplicationContext());
        // upload_key 为空的时候，默认为false
        return sp.getBoolean(upload_key, false);
    }
}
