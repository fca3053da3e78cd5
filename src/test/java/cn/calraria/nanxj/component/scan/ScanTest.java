/*
 * Robolectric tests type an express number into the scan screen's fragment, tap submit and read
 * the message the fragment keeps in its dialog field. check runs one lookup and dismisses the
 * message, and cache stores a record in the local database through ExpressDBOperation. Together
 * with one record posted to the server, the first test covers a number in the cache, one on the
 * server, one in neither and a blank entry. The second test rebuilds the activity after submitting
 * to check that the message is shown again.
 */
package cn.calraria.nanxj.component.scan;

import android.os.Looper;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.db.ExpressDBOperation;
import cn.calraria.nanxj.model.api.CollectRequest;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checking an express number, the local cache first, then the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Reassigned in each test and again after a recreate, because the fragment is replaced
     * together with its activity.
     */
    private ScanActivityFragment screen;

    private void check(String number, String expected) {
        screen.expressCode.setText(number);
        screen.buttonSubmit.performClick();
        // The expected text is also the assertion message, so a timeout names the message that
        // never appeared.
        assertTrue(expected, TestSupport.idleUntil(() -> screen.dialog != null
                && screen.dialog.getContentView().getText().toString().equals(expected), 10000));
        screen.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling the main looper lets the dismissal finish before the next number is typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps a record with that number in the local cache. */
    private static void cache(String number) {
        // Only the express number varies; the other fields are fixed sample values with a single
        // photo path.
        new ExpressDBOperation(RuntimeEnvironment.getApplication()).add(new CollectRequest(null, null,
                Collections.singletonList("a.jpg"), number, "张三", "11010519491231002X", "汉", "13800000000", "南京", "13900000000"));
    }

    @Test
    public void reportsCachedUploadedUnknownAndEmptyNumbers() throws Exception {
        TestSupport.resetStatics();
        String token = TestSupport.registerMember(TestSupport.newPhone(), "secret1", "孙八");
        TestSupport.loginAs(token);
        // The nanoTime suffix keeps each number unique, so a record stored by an earlier run
        // cannot answer for it.
        String cached = "CACHED" + System.nanoTime();
        String uploaded = "UPLOADED" + System.nanoTime();
        String unknown = "UNKNOWN" + System.nanoTime();
        cache(cached);
        JsonObject record = new JsonObject();
        record.addProperty("expressNumber", uploaded);
        // The uploaded number exists only on the server, under the logged-in member's token.
        TestSupport.call("POST", "upgradeapi/expresses", record, token);

        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        screen = (ScanActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        check(cached, "该快递面单" + cached + "还在缓存中，请上传");
        check(uploaded, "该快递面单" + uploaded + "已经上传");
        // A number found in neither place gets the not-found message after both lookups.
        check(unknown, "未找到该快递面单" + unknown);
        // Two spaces count as an empty number and give the empty-number message.
        check("  ", "快递单号不能为空");
    }

    @Test
    public void errorDialogComesBackAfterRotation() throws Exception {
        // No member is logged in here, so the cached message must come without any server call.
        TestSupport.resetStatics();
        String cached = "CACHED" + System.nanoTime();
        cache(cached);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        screen = (ScanActivityFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        screen.expressCode.setText(cached);
        screen.buttonSubmit.performClick();

        // recreate destroys and rebuilds the activity, so the fragment is looked up again on the
        // next line.
        controller.recreate();
        screen = (ScanActivityFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("该快递面单" + cached + "还在缓存中，请上传", screen.dialog.getContentView().getText().toString());
    }
}
