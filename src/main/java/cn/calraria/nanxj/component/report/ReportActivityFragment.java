/*
 * Runs the report form, where the user enters an express code (typed or scanned), a name, a phone
 * number, an ID number and a reason, adds up to three photos, and submits from the options menu.
 * submit builds a ReportRequest from the fields and hands it to the presenter. The presenter then
 * calls back setInProgress, setProgressTip, setError or setSuccess, and each of these works on the
 * one shared dialog field. Photo paths live in ReportViewState, and containerPhotos holds one
 * child per path in the same order, so the two must stay index-aligned.
 */
package cn.calraria.nanxj.component.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.ReportRequest;
import cn.calraria.nanxj.recevier.NetStateReceiver;
import cn.calraria.nanxj.ui.RemoveableImageView;
import cn.calraria.nanxj.util.FileUtils;
import cn.calraria.nanxj.util.IdcardUtils;
import cn.calraria.nanxj.util.StringUtilsExt;
import cn.calraria.nanxj.zxing.CaptureActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ReportActivityFragment extends BaseMvpViewStateFragment<ReportView, ReportPresenter>
        implements ReportView, RemoveableImageView.OnDeletePhotoListener {

    /**
     * These request codes tell the scanner result apart from the camera result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE_CODE = 1919;
    private static final int REQUEST_CODE_TAKE_PHOTO = 1920;

    @Bind(R.id.et_express_code)
    EditText expressCodeEt;
    @Bind(R.id.et_name)
    EditText nameEt;
    @Bind(R.id.et_phonenumber)
    EditText phonenumberTxt;
    @Bind(R.id.et_identifycode)
    EditText identifyCodeEt;
    @Bind(R.id.et_reason)
    EditText reasonEt;
    @Bind(R.id.containerPhotos)
    LinearLayout containerPhotos;

    /**
     * This holds the one dialog on screen. The presenter callbacks dismiss the old dialog before
     * replacing it, and onDestroyView dismisses whatever is left.
     */
    MaterialDialog dialog;

    private NetStateReceiver netStateReceiver;
    /**
     * Absolute path of the blank file the camera app is told to write into; onActivityResult reads
     * it back once the photo is taken.
     */
    private String capturePath;
    /**
     * Stays null until the presenter's location callback arrives, and is passed into ReportRequest
     * as it is at submit time.
     */
    private Location location;
    /**
     * While this is true, onDestroyView deletes every photo file listed in the view state.
     */
    private boolean deleteFlag = true;

    @Override
    public ViewState createViewState() {
        return new ReportViewState();
    }

    @Override
    public ReportPresenter createPresenter() {
        return new ReportPresenter(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (deleteFlag) {
            // Photos are removed from disk before the fragment goes away, as long as no submit has
            // been attempted.
            ReportViewState vs = (ReportViewState) getViewState();
            List<String> filePathList = vs.getPhotos();
            for (String filePath: filePathList) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        //保证对话框被无论如何页面被关闭导致的windowLeak
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the submit menu item would
        // not appear.
        setHasOptionsMenu(true);
        expressCodeEt.clearFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // The field bindings and click listeners exist only after this call, so every method that
        // touches the bound views depends on it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onNewViewStateInstance() {
        // This runs when no view state was restored, and it starts the first location lookup.
        getPresenter().doGetLocation();
    }

    @Override
    public void setGpsLocation(Location loc) {
        location = loc;
    }

    /**
     * The neutral button only sets the presenter's cancel flag; the upload stops at its next check
     * and does not stop mid-request.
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
                        getPresenter().cancelReport();
                    }
                })
                .show();
    }

    @Override
    public void setError(Throwable e) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Dismissing this dialog by cancelling does nothing else, so the form keeps its content
        // and can be submitted again.
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content(e.getLocalizedMessage())
                .positiveText(R.string.dialog_agree)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    @Override
    public void setSuccess() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // On success, cancelling the dialog (back or outside tap) clears the form for another
        // report, while pressing its button closes the activity.
        dialog = new MaterialDialog.Builder(getActivity())
                .title("提交成功")
                .content("信息已提交")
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
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public void reset() {
        ReportViewState vs = (ReportViewState) getViewState();
        vs.reset();
        containerPhotos.removeAllViews();
        getPresenter().doGetLocation();
    }

    @Override
    public void submit() {
        // From the first submit attempt onward, the photo files are left on disk on destroy, and
        // the presenter deletes them after a successful report.
        deleteFlag = false;
        ReportViewState vs = (ReportViewState) getViewState();
        String code = StringUtilsExt.trim(expressCodeEt.getText().toString());
        String name = StringUtilsExt.trim(nameEt.getText().toString());
        // 手机号码不应该使用带空格的字符串，其他依然使用
        String phone = phonenumberTxt.getText().toString();
        String idcard = StringUtilsExt.trim(identifyCodeEt.getText().toString());
        String reason = StringUtilsExt.trim(reasonEt.getText().toString());

        // Upper-casing before the check means a lowercase letter typed by the user is both
        // validated and sent in upper case.
        idcard = idcard.toUpperCase();
        // The ID number is optional and is checked only when it is non-empty, while the reason is
        // required. For example, an empty ID with the reason "late" passes, but an ID that
        // IdcardUtils rejects stops the submit with an error dialog.
        if (!TextUtils.isEmpty(idcard) && !IdcardUtils.isLegalCode(idcard)) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title)
                    .content("身份证号格式不正确")
                    .positiveText(R.string.dialog_agree)
                    .show();
        } else if (TextUtils.isEmpty(reason)) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title)
                    .content("举报内容未填写")
                    .positiveText(R.string.dialog_agree)
                    .show();
        } else {
            // The photos are local file paths at this point; the presenter swaps them for the
            // uploaded URIs before sending the report.
            ReportRequest reportRequest = new ReportRequest(code, idcard, phone, name, reason, vs.getPhotos(), location);
            getPresenter().doReport(reportRequest);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The Menu.FIRST id is what onOptionsItemSelected matches to trigger submit.
        menu.add(0, Menu.FIRST, 0, "提交")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("menu", "" + item.getItemId());
        switch (item.getItemId()) {
            case Menu.FIRST:
                submit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.scanningLL)
    public void toScanning() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // The scanner is started with requestType set to 1 and answers under
        // REQUEST_CODE_TAKE_CODE.
        intent.putExtra("requestType", 1);
        startActivityForResult(intent, REQUEST_CODE_TAKE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 是扫码界面返回成功的结果码
        if (requestCode == REQUEST_CODE_TAKE_CODE && resultCode == CaptureActivity.RESULT_CODE) {
            // 处理扫描结果（在界面上显示）
            expressCodeEt.setText(data.getStringExtra("result"));
            // Putting the cursor at the end of the field lets the user keep typing after the
            // scanned code.
            expressCodeEt.setSelection(expressCodeEt.length());
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // capturePath is set only when the blank file was created, and only then does the
            // camera start, so a null path means no file was prepared.
            if (capturePath != null) {
                File image = FileUtils.resizeBitmapFile(getActivity(), capturePath, 640);
                if (image != null) {
                    addPhoto(image.getAbsolutePath());
                }
            }
        }
    }

    @OnClick(R.id.imageButtonTakePictureLL)
    public void onClickTakePhoto() {
        ReportViewState vs = (ReportViewState) getViewState();
        // The limit of three is checked here before opening the camera and again in addPhoto.
        if (vs.getPhotos().size() >= 3) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title)
                    .content("最多拍摄3张")
                    .show();
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no camera app can handle the intent, the tap does nothing.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = FileUtils.createBlankImageFile(getActivity());
                    capturePath = photoFile.getAbsolutePath();
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "无法创建照片文件", Toast.LENGTH_SHORT).show();
                }
                // 如果这里出错，则photoFile为null
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(capturePath)));
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                }
            }
        }
    }

    @Override
    public void addPhoto(String photo) {
        ReportViewState vs = (ReportViewState) getViewState();
        if (vs.getPhotos().size() < 3) {
            vs.addPhoto(photo);
            RemoveableImageView rivPhoto = new RemoveableImageView(getActivity());
            rivPhoto.setPhoto(photo, vs.getPhotos().size() - 1);
            rivPhoto.setOnDeletePhotoListener(this);
            containerPhotos.addView(rivPhoto);
        }
    }

    @Override
    public void onDelete(RemoveableImageView view, int index) {
        removePhoto(index);
    }

    @Override
    public void removePhoto(int index) {
        ReportViewState vs = (ReportViewState) getViewState();
        String filePath = vs.getPhotos().get(index);
        // 删除文件
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        vs.removePhoto(index);
        // The list and the container are trimmed at the same index, which works only while they
        // stay aligned.
        containerPhotos.removeViewAt(index);
        // 调整后面剩余控件的下标标识
        for (int i = 0; i < containerPhotos.getChildCount(); i++) {
            RemoveableImageView child = (RemoveableImageView) containerPhotos.getChildAt(i);
            child.setIndex(i);
        }
    }

    @Override
    public void setProgressTip(String message) {
        if (dialog != null) {
            dialog.setContent(message);
        }
    }

    @Override
    public void onStart() {
        // A new receiver is made and registered on every onStart and unregistered in onStop, so
        // the two calls always come in pairs. Losing the connection shows the same error dialog as
        // a failed request.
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
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }
}
