/*
 * Robolectric tests open the user info screen for a newly registered member whose profile
 * TestSupport has saved. pickCompany taps the company row, confirms the prompt and hands the
 * screen a company as the picker's result. Picking the company the member already has must only
 * show a toast, while a new company must reach the server profile, the screen and MemberInfo.
 */
package cn.calraria.nanxj.component.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.company.CompanySelectActivity;
import cn.calraria.nanxj.model.MemberInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user info screen shows the profile and changes the company.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * Token of the member registered in setUp, used to read the server profile directly.
     */
    private String token;
    private String phone;
    private UserInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        phone = TestSupport.newPhone();
        token = TestSupport.registerMember(phone, "secret1", "孙八");
        TestSupport.loginAs(token);
        // The profile is saved before the screen is built, so its fields are filled when it opens.
        TestSupport.saveProfile(token);
        screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    private JsonObject profile() throws Exception {
        // Reads the member's profile straight from the server, past the screen, to check what was
        // stored.
        return TestSupport.call("GET", "upgradeapi/users/profile", null, token).getAsJsonObject("data");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the company row, confirms, and hands back the company as the picker would. */
    private void pickCompany(String id, String name) {
        screen.findViewById(R.id.companyLinear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogTexts().contains("确认修改所属网点？"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CompanySelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The extras carry the id and name under the keys the picker's result uses; the id is a
        // string here even though the profile stores a number.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_SELECTED_COMPANY_ID", id).putExtra("EXTRA_SELECTED_COMPANY_NAME", name));
    }

    @Test
    public void showsProfileAndRefusesAnUnchangedCompany() {
        // Name, ID number, phone and company come from the registration and the saved profile.
        assertEquals(Arrays.asList("孙八", "11010519491231002X", phone, "顺丰速运玄武营业部"), Arrays.asList(text(R.id.textViewName),
                text(R.id.textViewIdentifyCode), text(R.id.textViewPhoneNumber), text(R.id.textViewCompany)));
        pickCompany("101", "顺丰速运玄武营业部");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网点未做变更", ShadowToast.getTextOfLatestToast());
        // The unchanged company is refused before any sending dialog is shown.
        assertFalse(TestSupport.dialogTexts().contains("正在提交……"));
    }

    @Test
    public void changedCompanyIsSavedAndShown() throws Exception {
        pickCompany("301", "邮政EMS建邺营业部");
        assertTrue(TestSupport.idleUntil(() -> text(R.id.textViewCompany).equals("邮政EMS建邺营业部"), 10000));
        // The server stores company 301 as a number, and MemberInfo holds the same id as an
        // Integer.
        assertEquals(301, profile().get("companyId").getAsInt());
        assertEquals(Integer.valueOf(301), MemberInfo.getInstance().getCompanyId());
    }
}
