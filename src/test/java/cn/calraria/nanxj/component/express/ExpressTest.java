/*
 * Tests the express collection form: how it fills from other screens, how it handles photos, and
 * its field checks and submit. setUp logs in a new member and builds the activity and its
 * fragment, so every test starts with an empty form. Submitting either sends the photos and record
 * to the stub server, or stores the record locally when the local-cache setting is on. Server
 * state is checked through the check endpoint with the member's token.
 */
package cn.calraria.nanxj.component.express;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.indexselect.IndexSelectActivity;
import cn.calraria.nanxj.db.ExpressDBOperation;
import cn.calraria.nanxj.model.api.CollectRequest;
import cn.calraria.nanxj.model.SettingPref;
import cn.calraria.nanxj.util.FileUtils;
import cn.calraria.nanxj.zxing.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.afollestad.materialdialogs.DialogAction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The express collection form, its checks and its submit (upload or local cache).
 * Robolectric cannot decode a real image file into an ImageView, so a photo's JPEG is written
 * after the form has shown it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressTest {
    /**
     * A valid second-generation ID number with an upper-case check letter. The order-of-checks
     * test varies its last character.
     */
    private static final String SENDER_ID = "11010519491231002X";
    private String token;
    private ExpressActivity activity;
    private ExpressActivityFragment form;
    /**
     * Counts the photos added in one test, so each file gets a distinct name: photo1.jpg,
     * photo2.jpg and so on.
     */
    private int photos;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        token = TestSupport.registerMember(TestSupport.newPhone(), "secret1", "钱七");
        TestSupport.loginAs(token);
        // Bluetooth on, so the form asks for nothing when it opens on this NFC-less device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The activity is built only after Bluetooth is enabled on the shadow adapter.
        activity = Robolectric.buildActivity(ExpressActivity.class).setup().get();
        form = (ExpressActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogContent() {
        return form.dialog == null ? "" : form.dialog.getContentView().getText().toString();
    }

    private boolean onServer(String number) throws Exception {
        return TestSupport.call("GET", "upgradeapi/expresses/check/" + number, null, token)
                .getAsJsonObject("data").get("hasExpress").getAsBoolean();
    }

    /** Adds a photo to the form, then writes it as a small real JPEG in the app's files dir. */
    private File addPhoto() throws Exception {
        // The form is given the path before the file exists. The image is then written as a real
        // 48 by 32 JPEG, so later uploads and deletions act on a real file.
        File file = new File(activity.getFilesDir(), "photo" + (++photos) + ".jpg");
        form.addPhoto(file.getPath());
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Fills every field of the form with a valid value; returns the new express number. */
    private String fillForm() {
        // A nanoTime suffix keeps express numbers unique on the shared server. The city's tag
        // carries the id that the city check requires alongside the text.
        String number = "SF" + System.nanoTime();
        form.expressCode.setText(number);
        form.expresserId.setText(SENDER_ID);
        form.expresserPhone.setText("13800000000");
        form.receiverCity.setText("南京");
        form.receiverCity.setTag("320100");
        form.receiverPhone.setText("13900000000");
        return number;
    }

    /** Taps the view and answers the screen it opened for a result with the given result. */
    private void answer(int view, Class<?> screen, int resultCode, Intent data) {
        // After the tap, the next activity started for a result must be the expected screen. The
        // given result is then fed back to the activity as if that screen had returned it.
        activity.findViewById(view).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private void submit() {
        // Idling lets the form's checks run and post any refusal or success dialog before the
        // caller reads it.
        shadowOf(activity).clickMenuItem(1); // 提交
        idle();
    }

    private void submitRefused(String message) {
        submit();
        // The dialog's content must equal the refusal exactly, so each check's message is pinned.
        assertEquals(message, dialogContent());
    }

    @Test
    public void scannedPickedAndPhotographedRecordGoesToTheDatabaseWithLocalCacheOn() throws Exception {
        // With the local-cache setting on, the submit below stores the record locally and sends
        // nothing.
        SettingPref.saveUploadSet(activity, true);
        String number = "SF" + System.nanoTime();
        // The scanner's answer uses result code 10000 with the number in the result extra. The
        // form copies it into the express code field.
        answer(R.id.scanningLL, CaptureActivity.class, 10000, new Intent().putExtra("result", number));
        assertEquals(number, form.expressCode.getText().toString());
        answer(R.id.receiverCity, IndexSelectActivity.class, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_SELECTED_ITEM_ID", "320100").putExtra("EXTRA_SELECTED_ITEM_NAME", "南京"));
        assertEquals("南京", form.receiverCity.getText().toString());

        File removed = addPhoto();
        File kept = addPhoto();
        // Closing the first photo removes its view and deletes its file. Only the second photo
        // stays in the form.
        form.containerPhotos.getChildAt(0).findViewById(R.id.imageViewClose).performClick();
        assertEquals(1, form.containerPhotos.getChildCount());
        assertFalse(removed.exists());

        form.expresserId.setText(SENDER_ID);
        form.expresserPhone.setText("13800000000");
        form.receiverPhone.setText("13900000000");
        submit();
        assertEquals("信息已提交", dialogContent());
        ExpressDBOperation db = new ExpressDBOperation(activity);
        // The stored record keeps the scanned number, the picked city and only the remaining
        // photo's path. The photo file stays on disk for a later upload.
        CollectRequest saved = db.selectList().get(0);
        assertEquals(number, saved.getExpressNumber());
        assertEquals("南京", saved.getReceiverCity());
        assertEquals(Collections.singletonList(kept.getPath()), saved.getPhotos());
        assertTrue(kept.exists());
        assertFalse(onServer(number));
    }

    @Test
    public void submitUploadsPhotosAndRecord() throws Exception {
        String number = fillForm();
        File photo = addPhoto();
        submit();
        // Sending is asynchronous, so the test waits for the success title. After it, the number
        // is on the server and the uploaded photo file has been deleted.
        assertTrue(TestSupport.idleUntil(() -> form.dialog != null
                && form.dialog.getTitleView().getText().toString().equals("提交成功"), 10000));
        assertEquals("信息已提交", dialogContent());
        assertTrue(onServer(number));
        assertFalse(photo.exists());
    }

    @Test
    public void photoStaysWhenItsResizedCopyCannotBeWritten() throws Exception {
        File taken = new File(activity.getCacheDir(), "taken.jpg");
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "jpg", taken);
        File storage = FileUtils.getStorageDir(activity);
        // Replacing the storage folder with a plain file makes writing the resized copy fail.
        // resizeBitmapFile then returns null and leaves the taken photo in place.
        assertTrue(storage.delete() && storage.createNewFile()); // the photo folder is unavailable
        assertNull(FileUtils.resizeBitmapFile(activity, taken.getPath(), 640));
        assertTrue(taken.exists());
    }

    @Test
    public void cancelWhileSendingKeepsTheFormAndSendsNothing() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Background tasks are collected instead of run, so the cancel below happens before any
        // sending starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        String number = fillForm();
        File photo = addPhoto();
        submit();
        form.dialog.getActionButton(DialogAction.NEUTRAL).performClick(); // 取消
        // The held tasks run only after the cancel. They must then neither send the record nor
        // delete the photo.
        held.forEach(Runnable::run);
        idle();
        assertFalse("no dialog after the cancel", form.dialog.isShowing());
        assertEquals(number, form.expressCode.getText().toString());
        assertFalse(onServer(number));
        assertTrue(photo.exists());
    }

    @Test
    public void checksRunInOrderAndPhotosAreLimitedToThree() throws Exception {
        // Fields are filled one at a time, so each submit stops at the next check in order: ID,
        // then express number, sender phone, city, receiver phone, and photos last.
        submitRefused("请刷二代身份证读取或手动填写");
        form.expresserId.setText("110105194912310021"); // wrong check digit
        submitRefused("二代身份证号格式不正确");
        form.expresserId.setText("11010519491231002x"); // a lower-case check letter is accepted
        submitRefused("快递单号未填写");
        form.expressCode.setText("SF0001");
        submitRefused("请填写寄件人联系号码");
        form.expresserPhone.setText("13800000000");
        submitRefused("请填写收件人城市");
        // Typed text alone leaves the tag empty, so the city check still refuses. Setting the tag
        // moves the failure on to the receiver phone.
        form.receiverCity.setText("南京"); // typed, not picked: no city id
        submitRefused("请填写收件人城市");
        form.receiverCity.setTag("320100");
        submitRefused("请填写收件人联系号码");
        form.receiverPhone.setText("13900000000");
        submitRefused("至少拍摄1张");

        // Four photos are added but the form keeps three. Tapping the take-picture button
        // afterwards shows the limit dialog instead of starting a camera.
        for (int i = 0; i < 4; i++) {
            addPhoto();
        }
        assertEquals(3, form.containerPhotos.getChildCount());
        activity.findViewById(R.id.imageButtonTakePictureLL).performClick();
        idle();
        assertEquals("最多拍摄3张", dialogContent());
    }
}
