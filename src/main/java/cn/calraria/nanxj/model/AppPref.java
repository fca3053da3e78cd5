/*
 * Keeps the client id, current and previous version markers and a 16-character key in the default
 * SharedPreferences. save first reads every stored value through read, then queues all writes on
 * one editor and commits them with a single apply. It writes the client id only when none is
 * stored, and the version 2.4.0 with build 25 on first run. When the stored build differs from 25,
 * it moves the old pair to the LAST_ keys first.
 */
package cn.calraria.nanxj.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.calraria.nanxj.util.StringUtilsExt;

import org.apache.commons.lang3.StringUtils;

public class AppPref {
    public final static String CLIENT_UID = "CLIENT_UID";
    public final static String VERSION = "VERSION";
    public final static String BUILDNUM = "BUILDNUM";
    public final static String LAST_VERSION = "LAST_VERSION";
    public final static String LAST_BUILDNUM = "LAST_BUILDNUM";
    public final static String APP_ENC = "APP_ENC";

    public static void save(Context context) {
        String uid = read(context, CLIENT_UID);
        String version = read(context, VERSION);
        String buildNum = read(context, BUILDNUM);
        String appEnc = read(context, APP_ENC);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                (context.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        if (StringUtils.isBlank(uid)) {
            editor.putString(CLIENT_UID, StringUtilsExt.UUID4DB());
        }
        // Runs only when both values are blank. If exactly one is blank, neither this branch nor
        // the upgrade branch runs, so the half-set pair stays as it is.
        if (StringUtils.isBlank(version) && StringUtils.isBlank(buildNum)) {

            editor.putString(VERSION, "2.4.0");
            editor.putString(BUILDNUM, String.valueOf(25));
        }

        // For example, a stored VERSION "2.3.0" with BUILDNUM "20" yields LAST_VERSION "2.3.0" and
        // LAST_BUILDNUM "20", then VERSION "2.4.0" and BUILDNUM "25". A stored build of "25"
        // leaves all four untouched.
        if (   StringUtils.isNotBlank(version)
            && StringUtils.isNotBlank(buildNum)
            && !buildNum.equals(String.valueOf(25))
              ) {

            editor.putString(LAST_VERSION, version);
            editor.putString(LAST_BUILDNUM, buildNum);

            editor.putString(VERSION, "2.4.0");
            editor.putString(BUILDNUM, String.valueOf(25));
        }

        if (   StringUtils.isBlank(appEnc)
        ) {

            // Keeps only the first 16 characters of the generated id.
            editor.putString(APP_ENC, StringUtilsExt.UUID4DB().substring(0, 16));
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Reads made through read right after save therefore already see the new values.
        editor.apply();
    }

    /**
     * A missing key comes back as an empty string rather than null, so callers can test blankness
     * or compare without a null check.
     */
    public static String read(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(key, "");
    }
}
