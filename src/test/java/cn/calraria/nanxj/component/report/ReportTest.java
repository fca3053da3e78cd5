/*
 * Robolectric tests drive the report choice dialog opened from the home list screen and the report
 * form, after logging in a newly registered member through TestSupport. Helpers act as the user:
 * openChoice taps the home screen's report view and waits for a ReportSelectDialog, addPhoto hands
 * a file path to the form's fragment and then writes the JPEG, and submit builds the options menu
 * and selects its first item. The checks read dialog texts, started intents, field contents and
 * whether the photo file still exists. The cancel test holds AsyncTask work in a list, so the
 * cancel tap lands before the send runs.
 */
package cn.calraria.nanxj.component.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.base.BaseActivity;
import cn.calraria.nanxj.component.collectlist.CollectListActivity;
import cn.calraria.nanxj.component.report.select.ReportSelectDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report choice dialog from the home screen, and the report form sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        // Static state is reset before each test so that a login or dialog from one test does not
        // reach the next.
        TestSupport.resetStatics();
    }

    @Test
    public void choiceDialogDialsOrOpensTheForm() throws Exception {
        TestSupport.loginAs(TestSupport.registerMember(TestSupport.newPhone(), "secret1", "张三"));
        Activity home = Robolectric.buildActivity(CollectListActivity.class).setup().get();

        Dialog choice = openChoice(home);
        choice.findViewById(R.id.txt_call).performClick();
        // The started intent is read only after the dialog has closed; idleUntil keeps idling
        // until the condition holds or the 1000 limit runs out.
        TestSupport.idleUntil(() -> !choice.isShowing(), 1000);
        // getNextStartedActivity removes the intent it returns, so the second half of the test
        // sees only the form's intent.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertFalse(choice.isShowing());

        // A fresh choice dialog is opened because the first one closed after dialling.
        Dialog again = openChoice(home);
        again.findViewById(R.id.txt_report).performClick();
        TestSupport.idleUntil(() -> !again.isShowing(), 1000);
        assertEquals(ReportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formChecksThenSendsTheReportWithItsPhoto() throws Exception {
        TestSupport.loginAs(TestSupport.registerMember(TestSupport.newPhone(), "secret1", "张三"));
        BaseActivity form = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // With every field still empty, the first refusal is about the missing report content.
        submit(form);
        assertTrue(TestSupport.dialogTexts().contains("举报内容未填写"));

        ((EditText) form.findViewById(R.id.et_reason)).setText("冒用他人身份证寄件");
        ((EditText) form.findViewById(R.id.et_identifycode)).setText("110105194912310020");
        // These digits end in 0 and are refused; the same number ending in a lowercase x passes at
        // the next submit, so the form accepts the x in either case.
        submit(form);
        assertTrue(TestSupport.dialogTexts().contains("身份证号格式不正确"));

        File photo = addPhoto(form);
        ((EditText) form.findViewById(R.id.et_identifycode)).setText("11010519491231002x");
        submit(form);
        // This submit reaches the server, so the wait is 10000 rather than the 1000 the helpers
        // use.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("提交成功"), 10000));
        assertFalse("uploaded photos are removed", photo.exists());
    }

    @Test
    public void cancelWhileSendingKeepsTheFormAndItsPhoto() throws Exception {
        // Runnables handed to the AsyncTask executor are kept in held instead of run, so the send
        // stays paused until held.forEach below.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        TestSupport.loginAs(TestSupport.registerMember(TestSupport.newPhone(), "secret1", "张三"));
        BaseActivity form = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_reason)).setText("冒用他人身份证寄件");
        File photo = addPhoto(form);
        submit(form);
        // With the send held, the latest dialog is the form's sending dialog.
        MaterialDialog sending = (MaterialDialog) ShadowDialog.getLatestDialog();
        sending.getActionButton(DialogAction.NEUTRAL).performClick(); // 取消
        // The held send runs only after the cancel, which checks that a send finishing late shows
        // nothing and deletes nothing.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves that no newer dialog, such as a success or error message, was shown
        // after the cancel.
        assertSame("no dialog after the cancel", sending, ShadowDialog.getLatestDialog());
        assertFalse(sending.isShowing());
        assertEquals("冒用他人身份证寄件", TestSupport.text(form, R.id.et_reason));
        // The photo survives because a cancelled report is not treated as uploaded.
        assertTrue(photo.exists());
    }

    private static Dialog openChoice(Activity home) {
        home.findViewById(R.id.tvReport).performClick();
        // The wait ends as soon as a ReportSelectDialog is the latest dialog; the assert then also
        // requires it to be showing.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReportSelectDialog, 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReportSelectDialog && dialog.isShowing());
        return dialog;
    }

    /**
     * Adds a photo to the form. Robolectric cannot decode an image into the thumbnail: the photo's
     * JPEG is written after the form took its path.
     */
    private static File addPhoto(BaseActivity form) throws Exception {
        // The file does not exist yet when its path reaches the fragment at the next line.
        File photo = new File(form.getFilesDir(), "report.jpg");
        ((ReportActivityFragment) form.getSupportFragmentManager().findFragmentById(R.id.fragment)).addPhoto(photo.getPath());
        // A 48 by 32 RGB image written as JPEG gives the form a real file to send and later
        // delete.
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    /** Taps the form's 提交 action-bar item, as built by the screen's options menu. */
    private static void submit(Activity form) {
        // RoboMenu stands in for the action bar, and onCreatePanelMenu fills it the same way the
        // screen's options menu would be built.
        Menu menu = new RoboMenu(form);
        form.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(Menu.FIRST);
        // The title check makes a reordered menu fail here instead of silently selecting a
        // different item.
        assertEquals("提交", item.getTitle().toString());
        form.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        // Any MaterialDialog ends the wait: an error message, the sending dialog or the success
        // message.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 1000);
    }
}
