/*
 * Checks the register tab of the entry screen: a full registration with SMS verification and
 * company choice that ends on the home screen with a saved token, and the order of the local form
 * checks. setUp selects tab 1 and keeps the register fragment's root view in form; all helpers
 * look views up there. The helpers click and run the posted work, type text, type the SMS code the
 * test server sent, answer the company picker, and submit while reading back the refusal dialog.
 * Registration is proved by the profile the server returns for the saved token.
 */
package cn.calraria.nanxj.component.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.collectlist.CollectListActivity;
import cn.calraria.nanxj.component.company.CompanySelectActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The register tab (tab 1 of the entry screen).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Built in setUp with tab 1 selected.
     */
    private FirstActivity first;
    /**
     * Root view of RegisterActivityFragment; it stays null if no such fragment is attached after
     * the tab switch.
     */
    private View form;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.server();
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((TabLayout) first.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Runs the tab switch, so the fragment and its view exist before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment manager may hold fragments of other tabs too, so only the register fragment
        // is picked.
        for (Fragment f : first.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterActivityFragment) {
                form = f.getView();
            }
        }
    }

    /** Clicks and runs what the click posted (ButterKnife re-enables clicks that way). */
    private void click(int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Types the code last sent to the phone; the form verifies it by itself. */
    private void typeCode(String phone) {
        // The code the test server recorded for this phone; typing it lets the form check it
        // without a button.
        type(R.id.editSMSCode, TestSupport.server().smsCodeFor(phone));
        // The toast confirms the code was accepted.
        assertTrue(TestSupport.idleUntil(() -> "验证码输入正确".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Picks the company as the company picker would hand it back. */
    private void pickCompany(String id, String name) {
        click(R.id.textViewCompany);
        ShadowActivity.IntentForResult picker;
        do { // the register tab may first have asked the system to switch Bluetooth on
            // Each call takes the next started-for-result intent, so requests without a component
            // are skipped until the explicit picker intent.
            picker = shadowOf(first).getNextStartedActivityForResult();
        } while (picker.intent.getComponent() == null);
        assertEquals(CompanySelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Hands back the id and name as the picker's result extras.
        shadowOf(first).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_SELECTED_COMPANY_ID", id).putExtra("EXTRA_SELECTED_COMPANY_NAME", name));
        // Clears whatever else was started, so later tests see none of it.
        shadowOf(first).clearNextStartedActivities();
    }

    /** Taps 注册 and answers the message of the dialog shown, closing it. */
    private String submitRefused() {
        // Taps register, waits up to 1 s for the dialog and reads its content text, not the title.
        click(R.id.buttonNext);
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty(), 1000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String message = dialog.getContentView().getText().toString();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for the dialog to close, so the next call cannot read this message again.
        TestSupport.idleUntil(() -> TestSupport.dialogTexts().isEmpty(), 1000);
        return message;
    }

    @Test
    public void registerBindsMemberSavesTokenAndOpensHome() throws Exception {
        String phone = TestSupport.newPhone();
        type(R.id.phoneNumber, phone);
        // Sends the SMS code. The countdown text then shows and the resend button is hidden.
        click(R.id.buttonResend);
        assertTrue(TestSupport.idleUntil(() -> form.findViewById(R.id.textTimeCount).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, form.findViewById(R.id.buttonResend).getVisibility());
        typeCode(phone);
        type(R.id.editChineseName, "钱七");
        // A valid id whose check character is X.
        type(R.id.editIdentifyCode, "11010519491231002X");
        type(R.id.editPassword, "secret1");
        pickCompany("201", "申通快递秦淮营业部");
        assertEquals("申通快递秦淮营业部", ((TextView) form.findViewById(R.id.textViewCompany)).getText().toString());
        click(R.id.buttonNext);

        Activity home = TestSupport.next(first, 10000);
        assertNotNull(home);
        assertEquals(CollectListActivity.class, home.getClass());
        // The token saved by registration must be one the server accepts.
        JsonObject profile = TestSupport.call("GET", "upgradeapi/users/profile", null, AccessTokenPref.read(first))
                .getAsJsonObject("data");
        assertEquals(phone, profile.get("phoneNumber").getAsString());
        assertEquals("钱七", profile.get("name").getAsString());
        assertEquals("11010519491231002X", profile.get("identifyCode").getAsString());
        // The company id string "201" comes back as a number.
        assertEquals(201, profile.get("companyId").getAsInt());
    }

    @Test
    public void submitChecksTheFormInOrder() throws Exception {
        // The checks run in a fixed order: password, Chinese name, id present, id format, phone
        // verified, company. Each step fills just enough for the next check to be the one that
        // fails.
        assertEquals("密码不能为空", submitRefused());
        type(R.id.editPassword, "secret1");
        assertEquals("请填写中文姓名", submitRefused());
        type(R.id.editChineseName, "钱七");
        assertEquals("请刷二代身份证或手动填写", submitRefused());
        // Same id as the valid one but with 1 as the check character, so the format check refuses
        // it.
        type(R.id.editIdentifyCode, "110105194912310021");
        assertEquals("二代身份证号格式不正确", submitRefused());
        // a lower-case check letter is taken as upper case
        type(R.id.editIdentifyCode, "11010519491231002x");
        assertEquals("请先验证手机", submitRefused());
        String phone = TestSupport.newPhone();
        type(R.id.phoneNumber, phone);
        // Asks the server to send a code directly, bypassing the resend button.
        TestSupport.call("POST", "upgradeapi/smss?p=" + phone, null, null);
        typeCode(phone);
        assertEquals("请选择网点", submitRefused());
        // another phone number needs its own verification
        type(R.id.phoneNumber, TestSupport.newPhone());
        assertEquals("请先验证手机", submitRefused());
    }
}
