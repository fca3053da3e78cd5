/*
 * Robolectric tests check where the launcher screen goes next and its update offer. Without a
 * token it opens the login screen; with a valid token it opens the home list and loads the
 * member's profile into MemberInfo. When the server announces a newer build, accepting the offer
 * opens DialogFromFragmentActivity, which downloads the APK once, even across a recreate, and
 * starts an installer intent for the saved file. The server is shared by the whole run, so the
 * announcement is reset afterwards.
 */
package cn.calraria.nanxj.component.welcome;

import android.app.Activity;
import android.content.Intent;

import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.checkupdate.AutoUpdateFragment;
import cn.calraria.nanxj.component.checkupdate.DialogFromFragmentActivity;
import cn.calraria.nanxj.component.collectlist.CollectListActivity;
import cn.calraria.nanxj.component.first.FirstActivity;
import cn.calraria.nanxj.model.MemberInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen routes by the stored token and offers a newer build.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // The shared test server is fetched before each test, so it exists before the launcher
        // screen checks the token and the update.
        TestSupport.server();
    }

    @Test
    public void withoutTokenOpensLoginScreen() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // next waits up to 10000 for the activity the launcher starts and returns it.
        Activity next = TestSupport.next(welcome, 10000);
        assertNotNull(next);
        assertEquals(FirstActivity.class, next.getClass());
        // The launcher finishes itself once it has routed, so it does not stay in the back stack.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withValidTokenOpensHomeAndKeepsProfile() throws Exception {
        String phone = TestSupport.newPhone();
        TestSupport.loginAs(TestSupport.registerMember(phone, "secret1", "李四"));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity next = TestSupport.next(welcome, 10000);
        assertNotNull(next);
        assertEquals(CollectListActivity.class, next.getClass());
        assertEquals("李四", MemberInfo.getInstance().getName());
        assertEquals(phone, MemberInfo.getInstance().getPhoneNumber());
        assertEquals("顺丰速运玄武营业部", MemberInfo.getInstance().getCompanyName());
    }

    @Test
    public void newerBuildDownloadsApkAndHandsItToInstaller() throws Exception {
        // The payload only has to match byte for byte after the download.
        byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);
        // Build 26 is announced with notes and an APK, so the app sees a newer build than the
        // current 25.
        TestSupport.server().announceUpdate(26, "2.5.0", "修复", apk);
        try {
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("发现新版本"), 10000));
            assertTrue(TestSupport.dialogTexts().contains("修复"));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

            Intent started = shadowOf(welcome).getNextStartedActivity();
            assertEquals(DialogFromFragmentActivity.class.getName(), started.getComponent().getClassName());
            List<Runnable> held = new ArrayList<>();
            // The executor is held only from here on, so the download task created by the new
            // activity is caught before it runs.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            ActivityController<DialogFromFragmentActivity> controller = Robolectric.buildActivity(DialogFromFragmentActivity.class, started).setup();
            // turned while it downloads: the download goes on, none starts again
            controller.recreate();
            // One held task after the recreate shows that the rebuilt activity reused the running
            // download instead of starting a second one.
            assertEquals(1, held.size());
            held.forEach(Runnable::run);
            DialogFromFragmentActivity dialog = controller.get();
            // The first fragment survived the recreate as the AutoUpdateFragment that owns the
            // download.
            assertTrue(dialog.getSupportFragmentManager().getFragments().get(0) instanceof AutoUpdateFragment);

            // A one-slot array lets the lambda pass the intent it found back to the test.
            Intent[] install = new Intent[1];
            assertTrue(TestSupport.idleUntil(() -> (install[0] = shadowOf(dialog).getNextStartedActivity()) != null, 10000));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The installer intent points at a file holding exactly the served bytes.
            assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        } finally {
            // The server serves the whole run: announce the current build again
            TestSupport.server().announceUpdate(25, "2.4.0", "", null);
        }
    }
}
