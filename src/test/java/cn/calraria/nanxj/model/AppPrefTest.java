/*
 * Robolectric tests of AppPref.save over the default SharedPreferences. On an empty store, save
 * writes version 2.4.0, build 25, a 32-character client uid and a 16-character encryption key, and
 * writes no last-version keys. Over a stored older version and build, save moves them into
 * LAST_VERSION and LAST_BUILDNUM, writes the current ones, and keeps the stored uid and key. A
 * repeat save on the same build changes nothing.
 */
package cn.calraria.nanxj.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The version keys AppPref.save keeps at each start: first install, upgrade, kept secrets.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPrefTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The test relies on AppPref using this default file: values put here are the ones save
        // and read see.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // NanxjApplication has already saved once at start
        prefs.edit().clear().commit();
    }

    @Test
    public void firstInstallWritesTheCurrentVersion() {
        AppPref.save(context);
        assertEquals("2.4.0", AppPref.read(context, AppPref.VERSION));
        assertEquals("25", AppPref.read(context, AppPref.BUILDNUM));
        // Only the lengths are checked, because the uid and the key are generated values. The
        // length 16 matches the key length AESCodecUtils accepts.
        assertEquals(32, AppPref.read(context, AppPref.CLIENT_UID).length());
        assertEquals(16, AppPref.read(context, AppPref.APP_ENC).length());
        // With no earlier version there is nothing to keep, so neither last key is written, not
        // even as an empty value.
        assertFalse(prefs.contains(AppPref.LAST_VERSION));
        assertFalse(prefs.contains(AppPref.LAST_BUILDNUM));
    }

    @Test
    public void upgradeKeepsTheOlderBuildAndTheSecrets() {
        // Simulates the stored state of build 21, version 2.3.1, with its own uid and key already
        // in place.
        prefs.edit().putString(AppPref.VERSION, "2.3.1").putString(AppPref.BUILDNUM, "21")
                .putString(AppPref.CLIENT_UID, "uid-of-this-phone").putString(AppPref.APP_ENC, "0123456789abcdef").commit();
        AppPref.save(context);
        assertEquals("2.3.1", AppPref.read(context, AppPref.LAST_VERSION));
        assertEquals("21", AppPref.read(context, AppPref.LAST_BUILDNUM));
        assertEquals("2.4.0", AppPref.read(context, AppPref.VERSION));
        assertEquals("25", AppPref.read(context, AppPref.BUILDNUM));
        assertEquals("uid-of-this-phone", AppPref.read(context, AppPref.CLIENT_UID));
        assertEquals("0123456789abcdef", AppPref.read(context, AppPref.APP_ENC));

        // a later start of the same build changes nothing
        AppPref.save(context);
        // The second save finds the stored build already current, so 2.4.0 is not shifted into
        // LAST_VERSION and the key is not regenerated.
        assertEquals("2.3.1", AppPref.read(context, AppPref.LAST_VERSION));
        assertEquals("0123456789abcdef", AppPref.read(context, AppPref.APP_ENC));
    }
}
