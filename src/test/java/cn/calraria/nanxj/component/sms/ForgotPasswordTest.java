/*
 * Robolectric tests walk the forgotten-password path: the login screen starts the SMS screen for a
 * result, that screen returns the phone number and a token, and the login screen then opens the
 * reset-password screen. The first test finishes by logging in through the server API with the new
 * password's hash. The other two tests feed bad input to each form and expect its refusal message,
 * using clickForDialog to tap, wait for the text and close the dialog before the next step.
 */
package cn.calraria.nanxj.component.sms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.first.FirstActivity;
import cn.calraria.nanxj.component.resetpass.ResetPasswordActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 忘记密码 on the login tab, the SMS screen, then the reset-password screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() throws Exception {
        // The test server is fetched before each test, so it exists before any screen sends a
        // request.
        TestSupport.resetStatics();
        TestSupport.server();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view, waits for the dialog showing the text and closes it. */
    private static void clickForDialog(Activity activity, int id, String expected) {
        activity.findViewById(id).performClick();
        assertTrue(expected, TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(expected), 10000));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waiting until no dialog text remains keeps the next check from matching a message that
        // is still open.
        TestSupport.idleUntil(() -> TestSupport.dialogTexts().isEmpty(), 1000);
    }

    @Test
    public void smsCodeThenNewPasswordLetsTheMemberLogIn() throws Exception {
        String phone = TestSupport.newPhone();
        TestSupport.registerMember(phone, "oldpass1", "赵六");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.textRetrivePassword).performClick();
        // The login screen starts the SMS screen for a result; forResult keeps the intent and
        // request for the reply at 301.
        ShadowActivity.IntentForResult forResult = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(SmsActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // The SMS screen is built from the captured intent, so it gets the same extras the login
        // screen sent.
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, forResult.intent).setup().get();
        type(sms, R.id.phoneNumber, phone);
        sms.findViewById(R.id.buttonResend).performClick();
        // A code sent successfully shows the countdown and hides the resend button until the
        // countdown ends.
        assertTrue(TestSupport.idleUntil(() -> sms.findViewById(R.id.textTimeCount).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, sms.findViewById(R.id.buttonResend).getVisibility());
        // smsCodeFor reads the code the server issued for this phone.
        type(sms, R.id.editSMSCode, TestSupport.server().smsCodeFor(phone));
        sms.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(TestSupport.idleUntil(sms::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        Intent result = shadowOf(sms).getResultIntent();
        assertEquals(phone, result.getStringExtra("phoneNumber"));
        assertNotNull(result.getStringExtra("token"));

        // Feeding the SMS result back to the login screen makes it start the reset-password
        // screen, which next then returns.
        shadowOf(first).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        Activity reset = TestSupport.next(first, 5000);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirmPassword, "newpass1");
        clickForDialog(reset, R.id.buttonSubmit, "重置成功");
        assertTrue(reset.isFinishing());

        JsonObject login = new JsonObject();
        login.addProperty("phoneNumber", phone);
        login.addProperty("passwordHash", TestSupport.hash("newpass1"));
        JsonObject answer = TestSupport.call("POST", "upgradeapi/users/login", login, null);
        // A JSON null code means the login succeeded; the answer text is the assertion message.
        assertTrue(answer.toString(), answer.get("code").isJsonNull());
        assertNotNull(answer.getAsJsonObject("data").get("jwsToken"));
    }

    @Test
    public void smsFormChecksPhoneAndCode() {
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
        // The resend and submit buttons word their empty-phone messages differently, so each is
        // checked with its own text.
        clickForDialog(sms, R.id.buttonResend, "手机号不能为空");
        clickForDialog(sms, R.id.buttonSubmit, "手机号码不能为空");
        type(sms, R.id.phoneNumber, TestSupport.newPhone());
        clickForDialog(sms, R.id.buttonSubmit, "验证码不能为空");
        // a code the server never sent is refused with its message
        type(sms, R.id.editSMSCode, "000000");
        // The wrong code is refused by the server, not by the form, and the screen stays open.
        clickForDialog(sms, R.id.buttonSubmit, "验证码错误");
        assertFalse(sms.isFinishing());
    }

    @Test
    public void resetFormChecksLengthAndConfirmation() {
        Intent intent = new Intent().putExtra("token", "t").putExtra("phoneNumber", "13900000000");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        type(reset, R.id.password, "abcde");
        type(reset, R.id.confirmPassword, "abcde");
        // A five-character password is refused for length before any comparison with its
        // confirmation.
        clickForDialog(reset, R.id.buttonSubmit, "密码不能少于6位");
        type(reset, R.id.password, "abcdef");
        // A six-character password with a five-character confirmation still gives the length
        // message, so the confirmation's length is checked as well.
        clickForDialog(reset, R.id.buttonSubmit, "密码不能少于6位");
        type(reset, R.id.confirmPassword, "abcdeg");
        // Both fields are six characters and differ only in the last one, which leaves the
        // mismatch as the only fault.
        clickForDialog(reset, R.id.buttonSubmit, "密码和确认密码不相符");
    }
}
