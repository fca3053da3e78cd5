/*
 * Covers the drawer actions: change password, check for update, unbind and log out. Each test
 * works against a member registered and logged in during setUp, with the member's profile saved.
 * Helpers open home, tap a drawer item, and answer dialogs by waiting for their text and tapping
 * the positive button. Server-side effects are checked by calling the API directly, through the
 * login helper or TestSupport.call with the saved token.
 */
package cn.calraria.nanxj.component.collectlist;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.changepass.ChangePasswordActivity;
import cn.calraria.nanxj.component.first.FirstActivity;
import cn.calraria.nanxj.model.AccessTokenPref;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Change password, check for update, unbind and log out from the home screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {
    /**
     * phone is kept so the login helper can sign in as the same member. token is kept so unbind
     * can test it against the server afterwards.
     */
    private String phone;
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        phone = TestSupport.newPhone();
        token = TestSupport.registerMember(phone, "secret1", "周九");
        TestSupport.loginAs(token);
        // The profile is saved after login, so home has member details to show when it opens.
        TestSupport.saveProfile(token);
    }

    /** Opens home, opens its drawer (which settles only when scrolled by hand) and taps the item. */
    private CollectListActivity tapInDrawer(int item) {
        CollectListActivity home = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        TestSupport.openDrawer(home);
        home.findViewById(item).performClick();
        // Idling runs whatever the item's click posted, such as showing a dialog or starting a
        // screen, before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for a dialog showing the text and taps its positive button. */
    private static void answer(String text) {
        // The member's phone number and the hashed password go straight to the login endpoint. The
        // raw JSON reply is returned, so callers can inspect its code field.
        assertTrue(text, TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(text), 10000));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject login(String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("phoneNumber", phone);
        body.addProperty("passwordHash", TestSupport.hash(password));
        return TestSupport.call("POST", "upgradeapi/users/login", body, null);
    }

    @Test
    public void changePasswordChecksTheForm() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row gives the field's id name, the text to type into it, and the refusal expected
        // on the next tap. An empty id name means the row taps without typing. The rows type into
        // the fields one after another, so each tap fails at the next check. For example, once
        // newPass and confirmPass both hold abcde, the 5 characters fall short of 6. Changing
        // newPass to abcdef then leaves the two fields different.
        String[][] steps = { // field typed in, text, then the refusal shown
                {"", "", "旧密码不能为空"}, {"oldPass", "secret1", "新密码不能为空"}, {"newPass", "abcde", "确认密码不能为空"},
                {"confirmPass", "abcde", "新密码长度至少6位"}, {"newPass", "abcdef", "新密码与确认密码不同"}};
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                // getIdentifier turns the id name from the table into the resource id at runtime.
                type(screen, screen.getResources().getIdentifier(step[0], "id", screen.getPackageName()), step[1]);
            }
            screen.findViewById(R.id.button).performClick();
            answer(step[2]);
        }
    }

    @Test
    public void changePasswordFromDrawer() throws Exception {
        CollectListActivity home = tapInDrawer(R.id.menuChangePassword);
        Activity screen = TestSupport.next(home, 5000);
        assertEquals(ChangePasswordActivity.class, screen.getClass());
        // The first attempt uses an old password the server refuses, and must show the wrong-input
        // dialog. Then only oldPass is retyped and the form is sent again.
        type(screen, R.id.oldPass, "wrong1");
        type(screen, R.id.newPass, "newpass1");
        type(screen, R.id.confirmPass, "newpass1");
        screen.findViewById(R.id.button).performClick();
        answer("密码输入有误");
        type(screen, R.id.oldPass, "secret1");
        screen.findViewById(R.id.button).performClick();
        // Success is judged by the screen finishing. The server is then checked directly: the new
        // password logs in with a null code, and the old one is refused with code 400.
        assertTrue(TestSupport.idleUntil(screen::isFinishing, 10000));
        assertTrue(login("newpass1").get("code").isJsonNull());
        assertEquals("400", login("secret1").get("code").getAsString());
    }

    @Test
    public void checkForUpdateSaysNoUpdate() {
        // Opening this item and answering its dialog is the whole check. The dialog text must
        // appear within the wait.
        tapInDrawer(R.id.menuCheckupdate);
        answer("暂无更新");
    }

    @Test
    public void unbindDropsTokenOnServerAndOpensLogin() throws Exception {
        // Confirming unbind must open the first screen and clear the stored token. The old token
        // is then refused on the server with 401.
        CollectListActivity home = tapInDrawer(R.id.menuUnbind);
        answer("确认解除绑定？");
        Activity next = TestSupport.next(home, 10000);
        assertNotNull(next);
        assertEquals(FirstActivity.class, next.getClass());
        assertEquals("", AccessTokenPref.read(home));
        assertEquals("401", TestSupport.call("GET", "upgradeapi/users/profile", null, token).get("code").getAsString());
    }

    @Test
    public void logoutClearsTokenAndOpensLogin() {
        // Logout is checked only locally: the first screen opens, home finishes, and the stored
        // token is empty. No server call is made here.
        CollectListActivity home = tapInDrawer(R.id.menuLogout);
        answer("确认退出登陆？");
        Activity next = TestSupport.next(home, 5000);
        assertNotNull(next);
        assertEquals(FirstActivity.class, next.getClass());
        assertTrue(home.isFinishing());
        assertEquals("", AccessTokenPref.read(home));
    }
}
