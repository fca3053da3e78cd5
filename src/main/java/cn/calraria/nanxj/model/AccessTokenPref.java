package cn.calraria.nanxj.model;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The member's token between starts. An empty token means logged out.
 */
public class AccessTokenPref {

    /**
     * Shares the default preferences file with AppPref and SettingPref; the key must not clash.
     */
    private static final String TOKEN_KEY = "ACCESS_TOKEN";

    public static void save(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString(TOKEN_KEY, token).apply();
    }

    public static String read(Context context) {
        return AppPref.read(context, TOKEN_KEY);
    }
}
