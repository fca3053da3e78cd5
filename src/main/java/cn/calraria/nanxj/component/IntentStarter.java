/*
 * Gathers every screen launch in one place: each static method builds an explicit Intent for one
 * activity, adds the extras that activity reads, and starts it from the given Activity, Context or
 * Fragment. Screens that return a choice or a token are started through the Fragment's
 * startActivityForResult, so the answer arrives in that fragment's onActivityResult under the
 * caller's requestCode. The login, maintenance and home paths differ only in task flags, which
 * decide whether earlier screens survive.
 */
package cn.calraria.nanxj.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.calraria.nanxj.component.about.AboutActivity;
import cn.calraria.nanxj.component.blackman.BlackmanActivity;
import cn.calraria.nanxj.component.changepass.ChangePasswordActivity;
import cn.calraria.nanxj.component.collectlist.CollectListActivity;
import cn.calraria.nanxj.component.company.CompanySelectActivity;
import cn.calraria.nanxj.component.express.ExpressActivity;
import cn.calraria.nanxj.component.first.FirstActivity;
import cn.calraria.nanxj.component.indexselect.IndexSelectActivity;
import cn.calraria.nanxj.component.maintain.MaintainActivity;
import cn.calraria.nanxj.component.report.ReportActivity;
import cn.calraria.nanxj.component.resetpass.ResetPasswordActivity;
import cn.calraria.nanxj.component.scan.ScanActivity;
import cn.calraria.nanxj.component.sms.SmsActivity;
import cn.calraria.nanxj.component.userinfo.UserInfoActivity;
import cn.calraria.nanxj.component.web.WebActivity;

/**
 * Opens the app's screens.
 */
public class IntentStarter {

    /**
     * The home screen. After a login or registration (clearTask) the screens below it are
     * dropped, so Back does not lead to the login form.
     */
    public static void showIndex(Activity activity, boolean clearTask) {
        // Built from the Activity itself, so the plain call needs no task flag.
        Intent intent = new Intent(activity, CollectListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both
        // are set; with clearTask false the home screen simply stacks on the current one.
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * The entry screen with its login and register tabs.
     */
    public static void showLogin(Context context) {
        context.startActivity(new Intent(context, FirstActivity.class));
    }

    /**
     * Also called with the application context and from background threads.
     */
    public static void showMaintain(Context context) {
        // NEW_TASK is what lets a non-Activity context such as the application context start a
        // screen; CLEAR_TASK then removes every screen of the task, so Back from the maintenance
        // screen leaves the app instead of returning to the screen that hit the error.
        context.startActivity(new Intent(context, MaintainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void showSms(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SmsActivity.class), requestCode);
    }

    /**
     * The extra keys "token" and "phoneNumber" must match the ones ResetPasswordActivity reads
     * from its intent; a missing extra reaches its fragment as null.
     */
    public static void showResetPassword(Activity activity, String token, String phoneNumber) {
        activity.startActivity(new Intent(activity, ResetPasswordActivity.class)
                .putExtra("token", token).putExtra("phoneNumber", phoneNumber));
    }

    public static void showSelectCity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), IndexSelectActivity.class), requestCode);
    }

    public static void showSelectCompany(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CompanySelectActivity.class), requestCode);
    }

    public static void showExpressCollect(Context context) {
        context.startActivity(new Intent(context, ExpressActivity.class));
    }

    public static void showUserInfo(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    public static void showScan(Context context) {
        context.startActivity(new Intent(context, ScanActivity.class));
    }

    public static void showReport(Context context) {
        context.startActivity(new Intent(context, ReportActivity.class));
    }

    public static void showChangePassword(Context context) {
        context.startActivity(new Intent(context, ChangePasswordActivity.class));
    }

    public static void showAbout(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * Both extras use WebActivity's own key constants, so renaming a key there keeps this call in
     * step.
     */
    public static void showWeb(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra(WebActivity.EXTRA_TITLE, title).putExtra(WebActivity.EXTRA_URL, url));
    }

    public static void showBlackman(Context context) {
        context.startActivity(new Intent(context, BlackmanActivity.class));
    }
}
