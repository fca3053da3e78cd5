/*
 * Runs the startup screen: it inflates the welcome layout, shows the build label, and asks the
 * server for an app update before handing off to WelcomePresenter to load the member profile. The
 * update callback chooses between a maintenance screen, an upgrade dialog and doGetMemberProfile.
 * The presenter answers by calling showSuccess, showGuide or setError back on this fragment. Each
 * network callback checks that the presenter's view is still attached before it touches the
 * activity. A connectivity receiver is registered in onStart and removed in onStop, and it shows
 * an error dialog whenever the network drops.
 */
package cn.calraria.nanxj.component.welcome;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpFragment;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.component.checkupdate.AutoUpdateFragment;
import cn.calraria.nanxj.model.MachineInfo;
import cn.calraria.nanxj.model.MemberInfo;
import cn.calraria.nanxj.model.api.AppUpdateInfoRequest;
import cn.calraria.nanxj.model.api.AppUpdateInfoResponse;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.MemberProfileResponse;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.recevier.NetStateReceiver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.stream.MalformedJsonException;
import com.transitionseverywhere.Scene;
import com.transitionseverywhere.TransitionManager;
import com.wang.avi.AVLoadingIndicatorView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivityFragment extends BaseMvpFragment<WelcomeView, WelcomePresenter> implements WelcomeView {

    @Bind(R.id.avloadingIndicatorView)
    AVLoadingIndicatorView avloadingIndicatorView;
    /**
     * Scenes for the transition framework; scenceDefault wraps the existing scene container inside
     * mSceneRoot.
     */
    Scene scenceDefault, scenceRegisterMember;
    @Bind(R.id.textViewAppBeta)
    TextView textViewAppBeta;

    private ViewGroup mSceneRoot;
    private static final Logger logger = LoggerFactory.getLogger(WelcomeActivityFragment.class);

    /**
     * Shared API client taken from NanxjAPIHolder when the fragment is constructed; here it serves
     * only the update check, while the profile call lives in the presenter.
     */
    private NanxjAPI api = NanxjAPIHolder.getApi();
    /**
     * Created anew in each onStart so that onStop unregisters the same instance; the two must stay
     * paired, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private NetStateReceiver netStateReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        this.mSceneRoot = (ViewGroup) view.findViewById(R.id.layoutSceneRoot);
        View sceneContainer = view.findViewById(R.id.containerScence);
        // The scene has to exist before onViewCreated calls TransitionManager.go on it.
        scenceDefault = new Scene(mSceneRoot, sceneContainer);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixed label; the update check below compares against build 25, which matches the fourth
        // segment of this string.
        textViewAppBeta.setText("2.4.0.25.release");

        // The call is asynchronous, so the transition at the end of this method runs before any
        // response arrives.
        AppUpdateInfoRequest appUpdateInfoRequest = new AppUpdateInfoRequest(new MachineInfo(getActivity(), null), getActivity());
        api.checkUpdate("android", appUpdateInfoRequest).enqueue(new Callback<BaseResultUpgrade<AppUpdateInfoResponse>>() {

            @Override
            public void onResponse(Response<BaseResultUpgrade<AppUpdateInfoResponse>> response) {
                // The fragment may have left the screen by the time the response arrives; skipping
                // when detached avoids using a null getActivity().
                if (getPresenter().isViewAttached()) {
                    if (response.isSuccess()) {
                        // A non-null code in the body marks a server-side error; it is logged and
                        // startup goes on to the profile instead of stopping at the update step.
                        if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            doGetMemberProfile();
                        } else {
                            final AppUpdateInfoResponse info = response.body().getData();
                            //如果当前版本号小于网络返回的版本号，则提示升级。
                            if (info.getBuildNum() > 25) {
                                // Shown only when the server's build number is above 25: 26 brings
                                // up the prompt, while 25 or lower goes straight to the profile.
                                // Choosing update opens AutoUpdateFragment and does not call
                                // doGetMemberProfile, so startup waits there; the other listeners
                                // continue to the profile.
                                new MaterialDialog.Builder(getActivity())
                                        .title("发现新版本")
                                        .content(info.getChangeLog())
                                        .positiveText("更新")
                                        .cancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                doGetMemberProfile();
                                            }
                                        })
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                AutoUpdateFragment.startAsDialog(getActivity(), info.getUri(), "寄递哥");
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                doGetMemberProfile();
                                            }
                                        })
                                        .cancelable(false)
                                        .show();
                            } else {
                                doGetMemberProfile();
                            }
                        }
                    } else {
                        //如果检查新版本出错，则提示服务器维护
                        IntentStarter.showMaintain(getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getPresenter().isViewAttached()) {
                    // Unparseable JSON is handled like an HTTP error and leads to the maintenance
                    // screen; any other failure, such as no network, still goes on to the profile.
                    if (t instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(getActivity());
                    } else {
                        doGetMemberProfile();
                    }
                }
            }
        });

        TransitionManager.go(scenceDefault);
    }

    /**
     * Public so that the update callbacks and the dialog listeners all reach the same next step.
     * It posts to the UI thread because the presenter then starts activities and shows dialogs
     * through this view.
     */
    public void doGetMemberProfile() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPresenter().doGetMemberProfile();
            }
        });
    }

    @Override
    public WelcomePresenter createPresenter() {
        return new WelcomePresenter(getActivity());
    }

    @Override
    public void showSuccess(MemberProfileResponse body) {
        // A missing body still leads to the index screen, just without saving member details.
        if (body != null) {
            MemberInfo.getInstance().saveMemberInfo(body);
        }
        IntentStarter.showIndex(getActivity(), false);
        // Finishing removes the welcome screen, so pressing back on the next screen does not
        // return here.
        getActivity().finish();
    }


    @Override
    public void showGuide() {
        IntentStarter.showLogin(getActivity());
        getActivity().finish();
    }

    @Override
    public void setError(Throwable e) {
        // Only informs the user and takes no further action. On a failed profile call the
        // presenter follows this with showGuide, which finishes the activity.
        new MaterialDialog.Builder(getActivity())
                .title("启动遇到错误")
                .content(e.getLocalizedMessage())
                .positiveText(R.string.dialog_agree)
                .show();
    }

    @Override
    public void reset() {

    }

    @Override
    public void onStart() {
        // enable does nothing, so regaining the network does not retry startup; disable reports
        // the loss through setError.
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

    @Override
    public void onStop() {
        // Removes the instance registered in onStart.
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }
}
