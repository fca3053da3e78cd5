/*
 * Tests the home fragment: its header figures and the drawer's cache actions. Records are cached
 * straight into the local express database, each with a real photo file. Some records go to the
 * server through the API, so the fragment's counts can be compared with both sides. Several views
 * load on their own schedule, so tests idle until a text shows the expected value before asserting
 * the rest.
 */
package cn.calraria.nanxj.component.collectlist;

import android.os.Looper;
import android.view.View;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.db.DatabaseHelper;
import cn.calraria.nanxj.db.ExpressDBOperation;
import cn.calraria.nanxj.model.SettingPref;
import cn.calraria.nanxj.model.api.CollectRequest;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and its drawer: local-cache setting, upload the cache, clear it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * token is kept for direct API calls that post or check records. db reads and writes the same
     * local cache the fragment uses.
     */
    private String token;
    private ExpressDBOperation db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        token = TestSupport.registerMember(TestSupport.newPhone(), "secret1", "赵六");
        TestSupport.loginAs(token);
        TestSupport.saveProfile(token);
        db = new ExpressDBOperation(RuntimeEnvironment.getApplication());
    }

    /** A cached record whose photo is a real file; returns the photo. */
    private File cache(String number) throws Exception {
        // The photo file sits in the app's files directory and gets a few non-empty bytes. An
        // empty photo is refused by the server, as another test relies on.
        File photo = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Every cached record uses the same fixed person and contact values. Only the express
        // number differs, and tests pass a nanoTime suffix so numbers don't clash.
        db.add(new CollectRequest(null, null, Collections.singletonList(photo.getPath()), number, "张三",
                "110105194912310021", "汉", "13800000000", "南京", "13900000000"));
        return photo;
    }

    /**
     * The fragment is found through its container id in the built activity, so tests can read its
     * views and dialog fields directly.
     */
    private CollectListActivityFragment start() {
        CollectListActivity activity = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        return (CollectListActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static String content(CollectListActivityFragment home) {
        // An empty string when no dialog has been shown lets idle waits poll before the first
        // dialog appears.
        return home.dialog == null ? "" : home.dialog.getContentView().getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click lets posted UI work, such as toggles and dialogs, happen before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsDateMemberCompanyAndTodaysCounts() throws Exception {
        cache("HOME-A-" + System.nanoTime());
        cache("HOME-B-" + System.nanoTime());
        cache("HOME-OLD-" + System.nanoTime());
        // Moves the OLD record's creation date into the past, so the cached figure counts only the
        // two records made today.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("update express set createdate = 20200101 where expressNumber like 'HOME-OLD-%'");
        JsonObject uploaded = new JsonObject();
        uploaded.addProperty("expressNumber", "HOME-UP-" + System.nanoTime());
        // One record is posted to the server directly, so the uploaded figure should read 1 once
        // the fragment has fetched it.
        TestSupport.call("POST", "upgradeapi/expresses", uploaded, token);

        CollectListActivityFragment home = start();
        // The uploaded count arrives later, so the test waits for it. By then the cached count is
        // 2 of the 3 local records.
        assertTrue(TestSupport.idleUntil(() -> home.uploadedTextView.getText().toString().equals("1"), 10000));
        assertEquals("2", home.cachedTextView.getText().toString());
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), home.homeTime.getText().toString());
        assertEquals("赵六", home.menuName.getText().toString());
        assertEquals("顺丰速运玄武营业部", home.homeCompany.getText().toString());
    }

    @Test
    public void localCacheToggleShowsUploadEntryWhichSaysWhenNothingIsCached() {
        CollectListActivityFragment home = start();
        // The upload entry stays hidden until the local-cache setting is switched on. Each tap
        // flips the setting, the entry's visibility and the state icon together.
        assertEquals(View.GONE, home.menuUpload.getVisibility());

        click(home.menuUploadSet);
        assertTrue(SettingPref.readUploadSet(home.getActivity()));
        assertEquals(View.VISIBLE, home.menuUpload.getVisibility());
        assertEquals(R.drawable.icon_drawer_on, shadowOf(home.menuUploadState.getDrawable()).getCreatedFromResId());
        click(home.menuUpload);
        // With the setting on but nothing cached, the upload entry only reports that there is
        // nothing to send.
        assertEquals("没有缓存数据可以提交", content(home));

        click(home.menuUploadSet);
        assertFalse(SettingPref.readUploadSet(home.getActivity()));
        assertEquals(View.GONE, home.menuUpload.getVisibility());
        assertEquals(R.drawable.icon_drawer_off, shadowOf(home.menuUploadState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void uploadAllSendsCachedRecordsAndEmptiesTheCache() throws Exception {
        File photo = cache("HOME-C-" + System.nanoTime());
        cache("HOME-D-" + System.nanoTime());
        CollectListActivityFragment home = start();
        // The test waits for the initial uploaded figure of 0, so the later 2 can only come from
        // this upload.
        assertTrue(TestSupport.idleUntil(() -> home.uploadedTextView.getText().toString().equals("0"), 10000));

        click(home.menuUpload);
        // After the success dialog, the local rows are gone and the first photo file has been
        // deleted.
        assertTrue(TestSupport.idleUntil(() -> content(home).equals("信息已提交"), 10000));
        assertEquals(0, db.countAll());
        assertFalse(photo.exists());
        // The server's count of this member's records rises.
        assertTrue(TestSupport.idleUntil(() -> home.uploadedTextView.getText().toString().equals("2"), 10000));
    }

    @Test
    public void refusedPhotoKeepsTheRecordAndThePhotoCached() throws Exception {
        String number = "HOME-F-" + System.nanoTime();
        File photo = cache(number);
        // Emptying the photo after caching makes the server refuse it. The record, the file and
        // the server's absence of the number are then all checked to be unchanged.
        Files.write(photo.toPath(), new byte[0]); // the server refuses an empty photo
        CollectListActivityFragment home = start();

        click(home.menuUpload);
        assertTrue(TestSupport.idleUntil(() -> content(home).equals("照片上传失败"), 10000));
        assertEquals(1, db.countAll());
        assertTrue(photo.exists());
        assertFalse(TestSupport.call("GET", "upgradeapi/expresses/check/" + number, null, token)
                .getAsJsonObject("data").get("hasExpress").getAsBoolean());
    }

    @Test
    public void clearCacheAfterConfirmRemovesRecordsAndPhotosAndShowsNoneCached() throws Exception {
        File photo = cache("HOME-E-" + System.nanoTime());
        CollectListActivityFragment home = start();
        // The test waits until the fragment shows the single cached record before clearing.
        assertTrue(TestSupport.idleUntil(() -> home.cachedTextView.getText().toString().equals("1"), 10000));

        click(home.menuClear);
        // Clearing asks first. Only the positive button deletes the rows and photo files and shows
        // the cleared toast.
        assertEquals("确认清除已采集的缓存信息？", content(home));
        home.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.countAll());
        assertFalse(photo.exists());
        assertEquals("已清除所有缓存", ShadowToast.getTextOfLatestToast());
        // The home screen shows the emptied cache without being left and resumed.
        assertTrue(TestSupport.idleUntil(() -> home.cachedTextView.getText().toString().equals("0"), 10000));
    }
}
