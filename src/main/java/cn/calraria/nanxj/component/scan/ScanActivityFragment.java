/*
 * Shows a form where the user types or scans an express waybill number and sends it to
 * ScanPresenter for a check. The presenter answers through setInProgress, setError and reset. Each
 * of these records its step in ScanViewState so it can be replayed after recreation, and drives
 * the one MaterialDialog held in dialog. Scanning starts CaptureActivity for a result that fills
 * the field. Between onStart and onStop a connectivity receiver shows an error when the network is
 * reported down.
 */
package cn.calraria.nanxj.component.scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.recevier.NetStateReceiver;
import cn.calraria.nanxj.util.StringUtilsExt;
import cn.calraria.nanxj.zxing.CaptureActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

public class ScanActivityFragment extends BaseMvpViewStateFragment<ScanView, ScanPresenter> implements ScanView {
    @Bind(R.id.buttonSubmit)
    Button buttonSubmit;

    @Bind(R.id.expressCode)
    EditText expressCode;

    MaterialDialog dialog;
    private NetStateReceiver netStateReceiver;
    /**
     * Request code matched in onActivityResult to recognise the scanner's reply.
     */
    private final static int REQUEST_CODE_TAKE_CODE = 1919;

    @Override
    public ScanPresenter createPresenter() {
        // The presenter is given the activity but keeps only its application context.
        return new ScanPresenter(getActivity());
    }

    @Override
    public ViewState createViewState() {
        return new ScanViewState();
    }

    @Override
    public void onNewViewStateInstance() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        // buttonSubmit and expressCode stay null until this runs, and onDestroyView clears them
        // again.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.scanningLL)
    public void toScanning() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("requestType", 1);
        startActivityForResult(intent, REQUEST_CODE_TAKE_CODE);
    }

    @Override
    public void setInProgress() {
        ScanViewState vs = (ScanViewState) getViewState();
        vs.setShowLoading();
        // The loading dialog is indeterminate. Cancelling it aborts the presenter's pending call
        // and returns the form to its initial state.
        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在查询")
                .progress(true, 0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getPresenter().cancelCheck();
                        reset();
                    }
                })
                .show();
    }

    @Override
    public void setError(Throwable e) {
        ((ScanViewState) getViewState()).setShowError(e.getLocalizedMessage());
        // A dialog still showing, such as the loading one, is closed first so only the error
        // dialog remains.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Cancelling and any button press both lead to reset, so closing the error dialog either
        // way puts the view state back to PROGRESS_INIT.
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
    }

    @Override
    public void reset() {
        ScanViewState vs = (ScanViewState) getViewState();
        // Resetting also clears the stored message, so a later recreation replays reset rather
        // than the old error.
        vs.setShowInit();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    @OnClick(R.id.buttonSubmit)
    public void submit() {
        String code = StringUtilsExt.trim(expressCode.getText().toString());
        // An empty number never reaches the presenter. It is reported through the same error
        // dialog, which also records it in the view state.
        if (TextUtils.isEmpty(code)) {
            setError(new Throwable("快递单号不能为空"));
        } else {
            getPresenter().doCheck(code);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The dialog is closed together with the view so it does not outlive the fragment's
        // layout.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's reply with its result code is used; any other result code leaves the
        // field unchanged.
        if (requestCode == REQUEST_CODE_TAKE_CODE
                && resultCode == CaptureActivity.RESULT_CODE) {
            expressCode.setText(data.getStringExtra("result"));
            // Places the cursor after the scanned text.
            expressCode.setSelection(expressCode.length());
        }
    }

    @Override
    public void onStart() {
        // A new receiver is created on each start and unregistered in onStop, so each registration
        // is paired with one removal.
        netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver.NetStateChangeCallback() {
            @Override
            public void enable() {
            }

            @Override
            public void disable() {
                // Losing connectivity is reported like any other error; regaining it does nothing.
                setError(new Throwable(getString(R.string.msg_net_connect_error)));
            }
        });
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netStateReceiver, netFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }
}
