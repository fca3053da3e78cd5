/*
 * Checks the login tab of the entry screen: local checks on phone and password, a successful login
 * against the test server, a refused login, and the password visibility toggle. The login helper
 * types both fields, taps login and waits for either the 提示信息 dialog or the screen closing. It
 * returns the dialog texts as one string for the tests to search. Success is proved through the
 * saved token, the member singleton and a profile request that uses the token.
 */
package cn.calraria.nanxj.component.login;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.collectlist.CollectListActivity;
import cn.calraria.nanxj.component.first.FirstActivity;
import cn.calraria.nanxj.model.AccessTokenPref;
import cn.calraria.nanxj.model.MemberInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The login tab of the entry screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Entry screen built in setUp. The login tab is the one it opens on.
     */
    private FirstActivity first;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.server();
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) first.findViewById(id);
    }

    /** Types the phone and password, taps 登录 and answers the texts of the dialog that follows. */
    private String login(String phone, String password) {
        field(R.id.editTextPhoneNumber).setText(phone);
        field(R.id.editTextPassword).setText(password);
        first.findViewById(R.id.buttonLogin).performClick();
        // The return value is not checked, so a timeout shows up only in the caller's assertions
        // on the returned texts.
        TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("提示信息") || first.isFinishing(), 10000);
        return String.valueOf(TestSupport.dialogTexts());
    }

    // (over 20 characters cannot be typed: the field has android:maxLength="20")
    @Test
    public void checksPhoneAndPasswordBeforeSending() {
        // Each row is phone, password, expected message. "12345" has 5 characters, one short of
        // the 6-20 range.
        String[][] cases = {
                {"", "secret1", "登录账号不可为空"},
                {"13900000000", "", "密码不可为空"},
                {"13900000000", "12345", "密码长度为6-20位"},
        };
        for (String[] c : cases) {
            assertTrue(c[2], login(c[0], c[1]).contains(c[2]));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            TestSupport.idleUntil(() -> TestSupport.dialogTexts().isEmpty(), 1000);
        }
        // No case reached the server, so no token was saved and the preference reads as an empty
        // string.
        assertEquals("", AccessTokenPref.read(first));
    }

    @Test
    public void loginSavesTokenAndOpensHome() throws Exception {
        // A new phone per test, so registerMember does not meet an account from another test.
        String phone = TestSupport.newPhone();
        TestSupport.registerMember(phone, "secret12", "王五");
        login(phone, "secret12");
        // The activity started from the entry screen, or null if none within 10 s.
        Activity home = TestSupport.next(first, 10000);
        assertNotNull(home);
        assertEquals(CollectListActivity.class, home.getClass());
        assertTrue(first.isFinishing());
        assertEquals(phone, MemberInfo.getInstance().getPhoneNumber());
        // the saved token is one the server accepts
        JsonObject profile = TestSupport.call("GET", "upgradeapi/users/profile", null, AccessTokenPref.read(RuntimeEnvironment.getApplication()));
        assertEquals(phone, profile.getAsJsonObject("data").get("phoneNumber").getAsString());
    }

    @Test
    public void refusedLoginShowsServerMessage() throws Exception {
        String phone = TestSupport.newPhone();
        TestSupport.registerMember(phone, "secret12", "王五");
        // The message comes from the server, not from local checks: "wrongpass" passes the length
        // rule.
        assertTrue(login(phone, "wrongpass").contains("手机号或密码错误"));
        assertEquals("", AccessTokenPref.read(first));
        // A refused login keeps the entry screen open.
        assertFalse(first.isFinishing());
    }

    @Test
    public void toggleShowsAndHidesPassword() {
        EditText password = field(R.id.editTextPassword);
        password.setText("secret1");
        // The field starts masked.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        first.findViewById(R.id.toggleButton).performClick();
        // The first toggle removes the transformation, showing the text as typed; the second puts
        // the mask back.
        assertNull(password.getTransformationMethod());
        first.findViewById(R.id.toggleButton).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
