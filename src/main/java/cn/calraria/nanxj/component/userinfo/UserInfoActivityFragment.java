/*
 * Shows the signed-in member's name, identify code, company and phone number from the MemberInfo
 * singleton, and lets the user move to another company. Tapping the company opens a confirm
 * dialog, then a company-selection screen under REQUEST_CODE. Its result is parsed in
 * onActivityResult and checked in submit before the presenter saves it. The presenter reports back
 * through setInProgress, setError and setSuccess, which record the state in UserInfoViewState so
 * it can be replayed after recreation. They also swap the single shared dialog field. A
 * connectivity receiver registered in onStart and removed in onStop turns a lost connection into
 * an error dialog.
 */
package cn.calraria.nanxj.component.userinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.MemberInfo;
import cn.calraria.nanxj.model.api.MemberProfile;
import cn.calraria.nanxj.recevier.NetStateReceiver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

public class UserInfoActivityFragment extends BaseMvpViewStateFragment<UserInfoView, UserInfoPresenter>
        implements UserInfoView {

    /**
     * Created anew in each onStart and unregistered in the matching onStop.
     */
    private NetStateReceiver netStateReceiver;

    @Bind(R.id.textViewName)
    TextView textViewName;

    @Bind(R.id.textViewIdentifyCode)
    TextView textViewIdentifyCode;

    @Bind(R.id.textViewCompany)
    TextView textViewCompany;

    @Bind(R.id.textViewPhoneNumber)
    TextView textViewPhoneNumber;

    /**
     * Holds the dialog most recently shown (confirm, progress or error); reset, setError and
     * onDestroyView dismiss it and set it to null.
     */
    MaterialDialog dialog;

    /**
     * The member's current company id, compared in submit so that an unchanged selection is not
     * sent.
     */
    private Integer oldCompanyId;

    /**
     * Company id returned by the selection screen; stays null until a result arrives.
     */
    private Integer companyId;

    private static final int REQUEST_CODE = 123;

    public UserInfoActivityFragment() {
    }

    @Override
    public ViewState createViewState() {
        return new UserInfoViewState();
    }

    @Override
    public void onNewViewStateInstance() {
        // Runs only when there is no saved view state, filling every view from the stored member;
        // a null company name is shown as an empty string.
        MemberInfo memberInfo = MemberInfo.getInstance();
        textViewIdentifyCode.setText(memberInfo.getIdentifyCode());
        textViewName.setText(memberInfo.getName());
        textViewCompany.setText(memberInfo.getCompanyName() != null ? "" + memberInfo.getCompanyName() : "");
        textViewPhoneNumber.setText(memberInfo.getPhoneNumber());
        oldCompanyId = memberInfo.getCompanyId();
    }

    @Override
    public UserInfoPresenter createPresenter() {
        return new UserInfoPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void setInProgress() {
        // Marking the state as loading lets UserInfoViewState.apply show this progress dialog
        // again after recreation.
        UserInfoViewState viewState = (UserInfoViewState) getViewState();
        viewState.setShowLoading();
        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在提交……")
                .progress(true, 0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the pending save call and returns
                        // the screen to its initial state.
                        getPresenter().cancelSubmit();
                        reset();
                    }
                }).show();
    }

    @Override
    public void setError(Throwable e) {
        UserInfoViewState viewState = (UserInfoViewState) getViewState();
        // Only the message text is kept, so after recreation apply rebuilds the error dialog from
        // a new Throwable carrying that message.
        viewState.setShowError(e.getLocalizedMessage());
        // Dismisses the progress dialog first so that only the error dialog stays open.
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
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        reset();
                    }
                })
                .show();
    }

    @Override
    public void setSuccess() {
        // Closes the progress dialog and returns the view state to init before refreshing the
        // company.
        reset();
        // The presenter has already stored the refreshed profile in MemberInfo, so the new company
        // name and id are read from there.
        MemberInfo memberInfo = MemberInfo.getInstance();
        textViewCompany.setText(memberInfo.getCompanyName() != null ? "" + memberInfo.getCompanyName() : "");
        oldCompanyId = memberInfo.getCompanyId();
    }

    @Override
    public void reset() {
        UserInfoViewState vs = (UserInfoViewState) getViewState();
        vs.setShowInit();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void submit() {
        // Example: with oldCompanyId 5, a selected id of 5 only shows a toast, while 7 goes to the
        // presenter. If oldCompanyId is null, equals is false and any selection is submitted.
        if (companyId == null) {
            Toast.makeText(getActivity(), "网点ID不能为空", Toast.LENGTH_SHORT).show();
        } else if (companyId.equals(oldCompanyId)) {
            Toast.makeText(getActivity(), "网点未做变更", Toast.LENGTH_SHORT).show();
        } else {
            getPresenter().changeCompany(new MemberProfile(companyId));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, then dismisses any open dialog so it does not outlive the
        // view.
        ButterKnife.unbind(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Bound to both the company text and the company row; confirming opens the selection screen
     * and declining resets the state.
     */
    @OnClick({R.id.textViewCompany, R.id.companyLinear})
    public void changeCompany() {
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content("确认修改所属网点？")
                .positiveText(R.string.dialog_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        IntentStarter.showSelectCompany(UserInfoActivityFragment.this, REQUEST_CODE);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 标识请求的标记
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The selected id arrives as a string extra; Integer.parseInt throws
            // NumberFormatException if it is not a decimal integer.
            companyId = Integer.parseInt(data.getStringExtra("EXTRA_SELECTED_COMPANY_ID"));
            submit();
        }
    }

    @Override
    public void onStart() {
        // Gaining a connection does nothing; losing it goes through setError, which records the
        // error state and shows the error dialog.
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
        this.getActivity().registerReceiver(netStateReceiver, netFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        this.getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }
}
