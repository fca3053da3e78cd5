/*
 * Runs the home screen: a left drawer with account, upload and maintenance actions, counters for
 * cached and uploaded records, and shortcuts to collecting, scanning and reporting. It is the
 * Mosby view for `CollectListPresenter`. It asks the presenter for a location on a fresh view
 * state and for upload counts through `init`; the presenter answers through `setCount`,
 * `setGpsLocation` and the progress, success and error callbacks. One `dialog` field holds the
 * current modal, and most callbacks dismiss it before building a new one. `onResume` refreshes
 * member details and runs a quiet update check, while `onStart` and `onStop` pair the registration
 * of a connectivity receiver. Logout and a successful unbind clear the stored token, rebuild the
 * API client and return to the login screen.
 */
package cn.calraria.nanxj.component.collectlist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.component.checkupdate.AutoUpdateFragment;
import cn.calraria.nanxj.component.report.select.ReportSelectDialog;
import cn.calraria.nanxj.db.ExpressDBOperation;
import cn.calraria.nanxj.db.IdcardDBOperation;
import cn.calraria.nanxj.model.AccessTokenPref;
import cn.calraria.nanxj.model.MachineInfo;
import cn.calraria.nanxj.model.MemberInfo;
import cn.calraria.nanxj.model.SettingPref;
import cn.calraria.nanxj.model.api.AppUpdateInfoRequest;
import cn.calraria.nanxj.model.api.AppUpdateInfoResponse;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.api.UserUnbindRequest;
import cn.calraria.nanxj.recevier.NetStateReceiver;
import cn.calraria.nanxj.util.NetUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Callback;
import retrofit2.Response;

public class CollectListActivityFragment extends BaseMvpViewStateFragment<CollectListView, CollectListPresenter> implements CollectListView {

    private static final int REQUEST_CODE_SCAN_CODE = 2019;
    private static final int REQUEST_CODE_REPORT_CODE = 2020;
    private static final Logger logger = LoggerFactory.getLogger(CollectListActivityFragment.class);
    /**
     * This is created in `onViewCreated`. `clearDB`, `setCount` and the unbind success path all
     * rely on the view having been created first.
     */
    private ExpressDBOperation dbOperation;
    /**
     * A single slot holds the modal currently in use. Code that replaces it dismisses the old one
     * first so that two dialogs never stack.
     */
    MaterialDialog dialog;
    /**
     * This stays null until the presenter calls `setGpsLocation`. The unbind request sends
     * whatever value is here at the time of the tap.
     */
    private Location location;

    @Bind(R.id.menuUploadState)
    ImageView menuUploadState;

    @Bind(R.id.menuCompany)
    TextView menuCompany;
    @Bind(R.id.menuPhoto)
    ImageView menuPhoto;
    @Bind(R.id.menuName)
    TextView menuName;
    @Bind(R.id.menuTop)
    RelativeLayout menuTop;
    @Bind(R.id.menuChangePassword)
    LinearLayout menuChangePassword;
    @Bind(R.id.menuUploadSet)
    LinearLayout menuUploadSet;
    @Bind(R.id.menuUpload)
    LinearLayout menuUpload;

    @Bind(R.id.left_drawer)
    LinearLayout leftDrawer;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Bind(R.id.cachedTextView)
    TextView cachedTextView;

    @Bind(R.id.homeTime)
    TextView homeTime;
    @Bind(R.id.homeCompany)
    TextView homeCompany;
    @Bind(R.id.homeAddLinear)
    LinearLayout homeAddLinear;
    @Bind(R.id.uploadedTextView)
    TextView uploadedTextView;
    @Bind(R.id.menuClear)
    LinearLayout menuClear;
    @Bind(R.id.menuCheckupdate)
    LinearLayout menuCheckUpdate;
    @Bind(R.id.menuUnbind)
    LinearLayout menuUnbind;
    @Bind(R.id.tvAppVersion)
    TextView tvAppVersion;
    @Bind(R.id.menuCheckExpressNumber)
    LinearLayout menuCheckExpressNumber;

    /**
     * A new receiver is created on each `onStart` and unregistered on the matching `onStop`.
     */
    private NetStateReceiver netStateReceiver;

    /**
     * The client is taken from the holder when the fragment instance is constructed, and all
     * requests in this class go through this field.
     */
    private NanxjAPI api = NanxjAPIHolder.getApi();
    /**
     * This is cleared together with the express table only on a successful unbind. `clearDB` does
     * not touch it.
     */
    private IdcardDBOperation idcardDBOperation;

    @Override
    public ViewState createViewState() {
        return new CollectListViewState();
    }

    /**
     * Unbinding nulls the view fields. The shared dialog is dismissed here so that it does not
     * outlive the views it was shown over.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Mosby calls this only when no saved view state exists, so the location request runs on a
     * fresh start and not on restore.
     */
    @Override
    public void onNewViewStateInstance() {
        getPresenter().doGetLocation();
    }

    @Override
    public CollectListPresenter createPresenter() {
        return new CollectListPresenter(getActivity());
    }

    /**
     * `attachToRoot` is false because the fragment manager attaches the returned view. Binding
     * right after inflation fills the fields before `onViewCreated` uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The upload toggle is synced from the stored setting before any click can change it, and the
     * two database helpers are created here for later handlers.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAppVersion.setText("2.4.0.25.release");
        changeUploadButton(SettingPref.readUploadSet(getActivity()));
        dbOperation = new ExpressDBOperation(getActivity());
        idcardDBOperation = new IdcardDBOperation(getActivity());

    }

    /**
     * The indeterminate progress dialog stays in `dialog` so that `setProgressTip` can change its
     * text. Its cancel button asks the presenter to stop the send started by `uploadInfo`.
     */
    @Override
    public void setInProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在提交")
                .progress(true, 0)
                .neutralText("取消")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getPresenter().cancelSendCollect();
                    }
                })
                .show();
    }

    /**
     * This is also reached from the connectivity receiver when the network drops. Cancelling with
     * back or an outside tap routes through `reset` to clear the field.
     */
    @Override
    public void setError(Throwable e) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content(e.getLocalizedMessage())
                .positiveText(R.string.dialog_agree)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reset();
                    }
                })
                .show();
    }

    /**
     * `init` runs first, so the counters refresh as soon as the success notice replaces the
     * progress dialog.
     */
    @Override
    public void setSuccess() {
        init();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content("信息已提交")
                .positiveText(R.string.dialog_agree)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reset();
                    }
                })
                .show();
    }

    /**
     * This can be called repeatedly: when no dialog is held it does nothing.
     */
    @Override
    public void reset() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void submit() {

    }

    @OnClick(R.id.homeAddLinear)
    public void toAdd() {
        IntentStarter.showExpressCollect(getActivity());
    }

    @OnClick({R.id.menuCompany, R.id.menuPhoto, R.id.menuName, R.id.tvMe})
    public void showPersonInfo() {
        IntentStarter.showUserInfo(getActivity());
    }

    /**
     * Flips the stored flag, then re-reads it to redraw the button. For example, stored false is
     * saved as true, so the "on" icon shows and the upload entry appears.
     */
    @OnClick(R.id.menuUploadSet)
    public void uploadSet() {
        SettingPref.saveUploadSet(getActivity(), !SettingPref.readUploadSet(getActivity()));
        changeUploadButton(SettingPref.readUploadSet(getActivity()));
    }

    @OnClick({R.id.menuCheckExpressNumber, R.id.tvScan})
    public void checkExpressNumber() {
        IntentStarter.showScan(getActivity());
    }

    /**
     * This dialog is a local, not the shared field, so neither `reset` nor `onDestroyView`
     * dismisses it.
     */
    @OnClick(R.id.tvReport)
    public void expressReport(){
        Dialog dialog = new ReportSelectDialog(getActivity());
        dialog.show();
    }

    /**
     * True shows the "on" icon and the upload row. False shows the "off" icon and uses `GONE`, so
     * the row also gives up its layout space.
     */
    public void changeUploadButton(boolean flag) {
        if (flag) {
            menuUploadState.setImageResource(R.drawable.icon_drawer_on);
            menuUpload.setVisibility(View.VISIBLE);
        } else {
            menuUploadState.setImageResource(R.drawable.icon_drawer_off);
            menuUpload.setVisibility(View.GONE);
        }
    }

    /**
     * On confirm, saves an empty token, rebuilds the holder's API, opens login and finishes the
     * host activity so that back does not return here. Declining clears the field through `reset`.
     */
    @OnClick({R.id.tvQuit, R.id.menuLogout})
    public void logout() {
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content("确认退出登陆？")
                .positiveText(R.string.dialog_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AccessTokenPref.save(getActivity(), "");
                        NanxjAPIHolder.createApi(getActivity());
                        IntentStarter.showLogin(getActivity());
                        getActivity().finish();
                    }
                })
                .negativeText(R.string.dialog_disagree)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        reset();
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation and then sends an unbind request carrying the fixed version string and
     * the last location from the presenter.
     */
    @OnClick({R.id.tvUnbind, R.id.menuUnbind})
    public void unbind() {
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content("确认解除绑定？")
                .positiveText(R.string.dialog_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserUnbindRequest userUnbindRequest = new UserUnbindRequest("2.4.0", location);
                        api.unbind(userUnbindRequest).enqueue(new Callback<BaseResultUpgrade<Void>>() {
                            @Override
                            public void onResponse(Response<BaseResultUpgrade<Void>> response) {
                                // Callbacks can arrive after the view is detached, and then
                                // `getActivity` and the views may be gone. This check drops such
                                // late results.
                                if (getPresenter().isViewAttached()) {
                                    if (response.isSuccess()) {
                                        // When `NetUtils` flags the response, the maintenance
                                        // screen is shown and the body is not examined.
                                        if (NetUtils.isResponseReplace(response)) {
                                            IntentStarter.showMaintain(getActivity());
                                        } else {
                                            // A non-null code in the body means the server
                                            // refused: it is logged and reported. A null code
                                            // counts as success and leads to the full local wipe
                                            // below.
                                            if (response.body().getCode() != null) {
                                                logger.error("错误信息：{}", response.body().throwable());
                                                unbindFail();
                                            } else {
                                                // Both local tables are deleted before the token is
                                                // cleared and login is shown. Unbinding therefore
                                                // leaves no cached records behind.
                                                dbOperation.delete();
                                                idcardDBOperation.delete();
                                                AccessTokenPref.save(getActivity(), "");
                                                NanxjAPIHolder.createApi(getActivity());
                                                IntentStarter.showLogin(getActivity());
                                                getActivity().finish();
                                            }
                                        }
                                    } else {
                                        // An HTTP 404 is treated as server maintenance, and any
                                        // other unsuccessful status shows the failure dialog.
                                        if (response.code() == 404) {
                                            IntentStarter.showMaintain(getActivity());
                                        } else {
                                            unbindFail();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (getPresenter().isViewAttached()) {
                                    unbindFail();
                                }
                            }
                        });
                    }
                })
                .negativeText(R.string.dialog_disagree)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        reset();
                    }
                })
                .show();

    }

    @OnClick(R.id.menuAbout)
    public void showAbout() {
        IntentStarter.showAbout(getActivity());
    }

    /**
     * Both menu ids call this. It closes the left drawer if it is open and opens it otherwise.
     */
    @OnClick({R.id.menuButton, R.id.menuButtonll})
    public void menuButton() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Refreshes on every return to the screen: upload counts through `init`, the member's name,
     * today's date and the company. It then checks for updates without showing anything when none
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
        MemberInfo memberInfo = MemberInfo.getInstance();
        menuName.setText(memberInfo.getName());

        // This uses the device's default locale, giving year, month and day with Chinese unit
        // characters between them.
        homeTime.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
        // A null company name becomes an empty label, while any other value is shown as it is.
        homeCompany.setText((memberInfo.getCompanyName()!=null) ? ""+memberInfo.getCompanyName():"");
        menuCompany.setText((memberInfo.getCompanyName()!=null) ? ""+memberInfo.getCompanyName():"");

        AppUpdateInfoRequest appUpdateInfoRequest = new AppUpdateInfoRequest(new MachineInfo(getActivity(), null), getActivity());
        api.checkUpdate("android", appUpdateInfoRequest).enqueue(new Callback<BaseResultUpgrade<AppUpdateInfoResponse>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<AppUpdateInfoResponse>> response) {
                if (getPresenter().isViewAttached()) {
                    if (response.isSuccess()) {
                        if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            checkUpdateFail();
                        } else {
                            // The server's build number is compared with the fixed 25. For
                            // example, 26 shows the prompt, while 25 or lower shows nothing here,
                            // unlike the manual check.
                            final AppUpdateInfoResponse info = response.body().getData();
                            // 对比服务端版本号，决定是否给出更新提示
                            if (info.getBuildNum() > 25) {
                                // This prompt cannot be cancelled and is not held in `dialog`. Its
                                // only button hands the server's URI to `AutoUpdateFragment`.
                                new MaterialDialog.Builder(getActivity())
                                        .title("发现新版本")
                                        .content(info.getChangeLog())
                                        .positiveText("更新")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                AutoUpdateFragment.startAsDialog(getActivity(), info.getUri(), "寄递哥");
                                            }
                                        })
                                        .cancelable(false)
                                        .show();
                            }
                        }
                    } else {
                        if (response.code() == 404) {
                            IntentStarter.showMaintain(getActivity());
                        } else {
                            checkUpdateFail();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getPresenter().isViewAttached()) {
                    // Malformed JSON is read as a maintenance page. `UnknownHostException` is
                    // ignored so that an offline resume stays quiet, and other failures show the
                    // failure dialog.
                    if (t instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(getActivity());
                    } else {
                        if (!(t instanceof UnknownHostException)){
                            checkUpdateFail();
                        }
                    }
                }
            }
        });
    }

    /**
     * This asks the presenter for upload info with 0. The counters are filled later, when the
     * presenter calls `setCount`.
     */
    public void init() {
        getPresenter().getUploadInfo(0);
    }

    /**
     * The cancel button in `setInProgress` refers to this send through `cancelSendCollect`.
     */
    @OnClick(R.id.menuUpload)
    public void uploadInfo() {
        getPresenter().doSendCollectInfo();
    }

    /**
     * Replaces any current dialog with a notice that there is no cached data to submit. Cancelling
     * the notice clears the field through `reset`.
     */
    @Override
    public void setNothingUpload() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content("没有缓存数据可以提交")
                .positiveText(R.string.dialog_agree)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reset();
                    }
                })
                .show();
    }

    /**
     * This only changes the text of a dialog already held in the field. When no dialog is held,
     * the tip is dropped.
     */
    @Override
    public void setProgressTip(String s) {
        if (dialog != null) {
            dialog.setContent(s);
        }
    }

    /**
     * Deletes only the express records, not the id-card table. When the delete reports success,
     * `init` refreshes the counters.
     */
    @OnClick(R.id.menuClear)
    public void clearDB() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .title("清理缓存")
                .content("确认清除已采集的缓存信息？")
                .positiveText("确认")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (dbOperation.delete()) {
                            Toast.makeText(getActivity(), "已清除所有缓存", Toast.LENGTH_SHORT).show();
                            init();
                        } else {
                            Toast.makeText(getActivity(), "清理失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .neutralText("取消")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        reset();
                    }
                })
                .show();
    }

    @OnClick({R.id.menuChangePassword, R.id.ivSetting})
    public void changePassword() {
        IntentStarter.showChangePassword(getActivity());
    }

    /**
     * The manual version of the resume check. Here a build number of 25 or lower shows a "no
     * update" notice, and an unknown host is reported as a failure rather than ignored.
     */
    @OnClick(R.id.menuCheckupdate)
    public void checkUpdate() {
        AppUpdateInfoRequest appUpdateInfoRequest = new AppUpdateInfoRequest(new MachineInfo(getActivity(), null), getActivity());
        api.checkUpdate("android", appUpdateInfoRequest).enqueue(new Callback<BaseResultUpgrade<AppUpdateInfoResponse>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<AppUpdateInfoResponse>> response) {
                if (getPresenter().isViewAttached()) {
                    if (response.isSuccess()) {
                        if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            checkUpdateFail();
                        } else {
                            final AppUpdateInfoResponse info = response.body().getData();
                            if (info.getBuildNum() > 25) {
                                new MaterialDialog.Builder(getActivity())
                                        .title("发现新版本")
                                        .content(info.getChangeLog())
                                        .positiveText("更新")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                AutoUpdateFragment.startAsDialog(getActivity(), info.getUri(), "寄递哥");
                                            }
                                        })
                                        .cancelable(false)
                                        .show();
                            } else {
                                new MaterialDialog.Builder(getActivity())
                                        .title("提示")
                                        .content("暂无更新")
                                        .positiveText("确定")
                                        .cancelable(true)
                                        .show();
                            }
                        }
                    } else {
                        if (response.code() == 404) {
                            IntentStarter.showMaintain(getActivity());
                        } else {
                            checkUpdateFail();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getPresenter().isViewAttached()) {
                    if (t instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(getActivity());
                    } else {
                        checkUpdateFail();
                    }
                }
            }
        });
    }

    /**
     * Shown outside the `dialog` field, so `reset` and `onDestroyView` do not close it.
     */
    private void checkUpdateFail() {
        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .content("检查更新失败")
                .positiveText("确定")
                .cancelable(true)
                .show();
    }

    /**
     * Like `checkUpdateFail`, this notice is not stored in `dialog`.
     */
    private void unbindFail() {
        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .content("解除绑定失败")
                .positiveText("确定")
                .cancelable(true)
                .show();
    }


    /**
     * The cached count is computed locally. Today's date is formatted as an eight-digit `yyyyMMdd`
     * string and parsed to an int before querying, while the uploaded count comes from the
     * presenter.
     */
    @Override
    public void setCount(Integer statNum) {
        int countToday = dbOperation.countToday(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        cachedTextView.setText("" + countToday);
        uploadedTextView.setText("" + statNum);
    }

    /**
     * This stores the location for the next unbind request and has no effect on the UI.
     */
    @Override
    public void setGpsLocation(Location loc) {
        location = loc;
    }

    /**
     * Opens an in-app web page with the given title, which is the help page here and the
     * beginner's guide in `showProcess`.
     */
    @OnClick(R.id.ivProblem)
    public void showHelp() {
        IntentStarter.showWeb(getActivity(), "常见问题", "http://www.app-host.example:7000/html/help/index.html");
    }

    @OnClick(R.id.btnProcess)
    public void showProcess() {
        IntentStarter.showWeb(getActivity(), "新手指引", "http://www.app-host.example:7000/html/process/index.html");
    }

    @OnClick(R.id.txt_blackman)
    public void goBlackman(){
        IntentStarter.showBlackman(getActivity());
    }

    /**
     * The receiver is registered before `super.onStart`. Only the disconnect callback acts, by
     * showing the network error through `setError`; reconnecting does nothing.
     */
    @Override
    public void onStart() {
        netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver.NetStateChangeCallback() {
            @Override
            public void enable() {
            }

            @Override
            public void disable() {
                setError(new Throwable(getString(R.string.msg_net_connect_error)));
            }
        });
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netStateReceiver, netFilter);
        super.onStart();
    }

    /**
     * This must unregister the same instance that `onStart` registered, which holds as long as the
     * two calls alternate.
     */
    @Override
    public void onStop() {
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }
}
