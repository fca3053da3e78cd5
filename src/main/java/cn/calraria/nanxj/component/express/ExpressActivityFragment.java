/*
 * A screen for recording an express shipment. It gathers a tracking code (typed or scanned), the
 * GPS location, up to three photos, and the sender's identity card data read over NFC or a paired
 * Bluetooth reader, plus the receiver's city and phone. It then validates these and hands a
 * CollectRequest to ExpressPresenter, either for local saving or for upload. Photos and location
 * live in ExpressViewState, while the presenter reports back through ExpressView methods such as
 * setGpsLocation, setIDCardReadSuccess, setInProgress and setSuccess. Child activities (scanner,
 * camera, city picker, device list, system settings) return through onActivityResult, keyed by the
 * request codes below.
 */
package cn.calraria.nanxj.component.express;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.component.idcardbluetooth.BluetoothPairPref;
import cn.calraria.nanxj.component.idcardbluetooth.DeviceListActivity;
import cn.calraria.nanxj.model.SettingPref;
import cn.calraria.nanxj.model.api.CollectRequest;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.idcardapi.IdCard;
import cn.calraria.nanxj.recevier.NetStateReceiver;
import cn.calraria.nanxj.recevier.NfcStateReceiver;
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

public class ExpressActivityFragment
        extends BaseMvpViewStateFragment<ExpressView, ExpressPresenter>
        implements ExpressView, RemoveableImageView.OnDeletePhotoListener {

    /**
     * Request codes must differ from one another so that onActivityResult can tell which child
     * activity returned. Each of them is passed to one start call in this class.
     */
    private static final int REQUEST_CODE_TAKE_CODE = 1919;
    private static final int REQUEST_CODE_TAKE_PHOTO = 1920;
    private static final int REQUEST_ENABLE_BT = 1921;
    private static final int SETTING_BT = 1922;
    private static final int REQUEST_CODE_SELECT_CITY = 1923;
    private static final int SETTING_NFC = 1924;
    /**
     * These are the two values of readMethod. The current value is also passed to the presenter's
     * doReadIDCardInfo.
     */
    private static final String NFC = "NFC";
    private static final String BLUETOOTH = "BLUETOOTH";
    /**
     * Holds the single dialog currently shown. setInProgress, setError and setSuccess dismiss it
     * before replacing it, setProgressTip edits its text, and onDestroyView dismisses it.
     */
    MaterialDialog dialog;

    @Bind(R.id.expressCode)
    EditText expressCode;
    @Bind(R.id.textViewLocation)
    TextView textViewLocation;
    @Bind(R.id.containerPhotos)
    LinearLayout containerPhotos;
    @Bind(R.id.expresserName)
    EditText expresserName;
    @Bind(R.id.expresserNation)
    EditText expresserNation;
    @Bind(R.id.expresserId)
    EditText expresserId;
    @Bind(R.id.expresserPhone)
    EditText expresserPhone;
    @Bind(R.id.progressBarBluetooth)
    ProgressBar progressBarBluetooth;
    @Bind(R.id.bluetoothReadInfo)
    ImageView bluetoothReadInfo;
    @Bind(R.id.receiverCity)
    EditText receiverCity;
    @Bind(R.id.receiverPhone)
    EditText receiverPhone;


    /**
     * Absolute path of the blank file handed to the camera app. onActivityResult reads it back to
     * resize the captured image.
     */
    private String capturePath;
    private final String collectType = "2";
    /**
     * Starts as NFC. onNewViewStateInstance switches it to BLUETOOTH only when the device has no
     * NFC adapter, and the NFC state receiver sets it back to NFC.
     */
    private String readMethod = NFC;
    private boolean bluetoothOpened = false;
    private boolean bluetoothPaired = false;
    private boolean nfcOpened = false;
    /**
     * Stays true until submit runs. While it is true, onDestroyView deletes every photo file held
     * in the view state. After submit, the files stay on disk, since the request carries their
     * paths.
     */
    private boolean deleteFlag = true;
    private NfcAdapter nfcAdapter;

    private NfcStateReceiver nfcStateReceiver;
    private NetStateReceiver netStateReceiver;

    /**
     * Address of the Bluetooth card reader, loaded from BluetoothPairPref or picked in
     * DeviceListActivity. A null or empty value counts as not paired.
     */
    String pairedDevice;

    public ExpressActivityFragment() {
    }

    @Override
    public ViewState createViewState() {
        return new ExpressViewState();
    }

    @Override
    public ExpressPresenter createPresenter() {
        return new ExpressPresenter(getActivity());
    }

    /**
     * Unbinds the views first. Then, unless submit has cleared deleteFlag, it deletes each photo
     * file recorded in the view state, skipping files that no longer exist. Finally it dismisses
     * the shared dialog so it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (deleteFlag) {
            // 删除图片
            ExpressViewState vs = (ExpressViewState) getViewState();
            List<String> filePathList = vs.getPhotos();
            for (String filePath : filePathList) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu carries the submit action, so this must be enabled for
        // onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
        expressCode.clearFocus();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_express, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Mosby calls this only when there is no view state to restore, so the location lookup and
     * reader setup run for a fresh screen and not on restore. With an NFC adapter, the icon
     * reflects whether NFC is on. Without one, the screen falls back to the Bluetooth reader,
     * loads the saved pairing and asks the user to turn Bluetooth on if it is off.
     */
    @Override
    public void onNewViewStateInstance() {
        // 获得GPS坐标
        getPresenter().doGetLocation();

        nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity().getApplicationContext());
        if (nfcAdapter != null) {
            // NFC
            setReadMethodNFC();
            setNFCOpened(nfcAdapter.isEnabled());

        } else {
            setReadMethodBluetooth();
            final BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            pairedDevice = BluetoothPairPref.read(getActivity());

            // The order matters for the icon. setBluetoothPaired runs after setBluetoothOpened, so
            // a saved pairing shows the connected icon even while Bluetooth is off, and no pairing
            // leaves the on or off icon in place.
            setBluetoothOpened(blueToothAdapter.isEnabled());
            setBluetoothPaired(pairedDevice != null && !pairedDevice.isEmpty());
            // Passing false hides the read spinner and also clears the name, ID and nation fields.
            setIdCardReadInProgress(false);
            if (!blueToothAdapter.isEnabled()) {
                openBluetooth();
            }
        }
    }


    /**
     * Foreground NFC dispatch may only be enabled while the activity is resumed, so it is turned
     * on here and turned off in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 读取IDCard
        startNfcListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopNfcListener();
    }

    /**
     * Registers the NFC state receiver and the network receiver before super.onStart. onStop
     * unregisters both, so each start and stop pair registers and releases them exactly once.
     */
    @Override
    public void onStart() {
        // ************ 监听NFC打开关闭 **************//
        nfcStateReceiver = NfcStateReceiver.newInstance(new NfcStateReceiver.NfcStateChangeCallback() {
            @Override
            public void enable() {
                setReadMethodNFC();
                setNFCOpened(true);
            }

            @Override
            public void disable() {
                setReadMethodNFC();
                setNFCOpened(false);
            }
        });
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        getActivity().registerReceiver(nfcStateReceiver, filter);

        // ************ 监听网络打开关闭 **************//
        netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver.NetStateChangeCallback() {
            @Override
            public void enable() {
            }

            // Losing connectivity is reported through setError, which replaces any dialog that is
            // showing, including the submit progress dialog.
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
        // *****************注销监听**********************
        getActivity().unregisterReceiver(nfcStateReceiver);
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }

    /**
     * Routes tag discoveries to ExpressActivity while this screen is in front.
     * FLAG_ACTIVITY_SINGLE_TOP delivers the tag intent to the running activity instead of starting
     * a new one. The tech list limits dispatch to tags that expose NfcB. Nothing happens when the
     * device has no adapter.
     */
    private void startNfcListener() {
        if (nfcAdapter != null) {
            PendingIntent pi = PendingIntent.getActivity(getActivity(), 0,
                    new Intent(getActivity(), ExpressActivity.class).
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            tech.addCategory(Intent.CATEGORY_DEFAULT);
            String[][] mTechLists = new String[][]{new String[]{
                    NfcB.class.getName()}};
            nfcAdapter.enableForegroundDispatch(getActivity(), pi,
                    new IntentFilter[]{tech}, mTechLists);
        }
    }

    private void stopNfcListener() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(getActivity());
        }
    }

    /**
     * Shows an indeterminate progress dialog while the presenter sends. Its neutral button asks
     * the presenter to cancel the send, and setProgressTip replaces this dialog's text as the send
     * proceeds.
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


    @Override
    public void setError(Throwable error) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Shows the error's localized message. The cancel listener does nothing, so dismissing the
        // dialog only closes it.
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content(error.getLocalizedMessage())
                .positiveText(R.string.dialog_agree)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Any button press finishes the activity. Cancelling the dialog instead, by back or an outside
     * tap, resets the form for another record.
     */
    @Override
    public void setSuccess() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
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

    /**
     * Clears the view state and the photo thumbnails and asks for a fresh location. The text
     * fields keep their contents.
     */
    @Override
    public void reset() {
        ExpressViewState vs = (ExpressViewState) getViewState();
        vs.reset();
        containerPhotos.removeAllViews();
        getPresenter().doGetLocation();

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a dialog: ID
     * present, ID format, tracking code, sender phone, receiver city picked, receiver phone, and
     * at least one photo. The ID and tracking code are trimmed first, and the ID is upper-cased
     * before IdcardUtils.isLegalCode checks it.
     */
    @Override
    public void submit() {
        final ExpressViewState vs = (ExpressViewState) getViewState();
        // deleteFlag is cleared before validation, so a submit that fails validation also keeps
        // the photo files when the view is later destroyed.
        deleteFlag = false;
        String nation = expresserNation.getText().toString();
        String name = expresserName.getText().toString();
        String id = StringUtilsExt.trim(expresserId.getText().toString());
        String code = StringUtilsExt.trim(expressCode.getText().toString());
        String phone = expresserPhone.getText().toString();
        String receiver = receiverPhone.getText().toString();
        String city = receiverCity.getText().toString();
        if (TextUtils.isEmpty(id)) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title)
                    .content("请刷二代身份证读取或手动填写")
                    .positiveText(R.string.dialog_agree)
                    .show();
        } else {
            id = id.toUpperCase();
            if (!IdcardUtils.isLegalCode(id)) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_title)
                        .content("二代身份证号格式不正确")
                        .positiveText(R.string.dialog_agree)
                        .show();
            } else if (TextUtils.isEmpty(code)) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_title)
                        .content("快递单号未填写")
                        .positiveText(R.string.dialog_agree)
                        .show();
            } else if (TextUtils.isEmpty(phone)) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_title)
                        .content("请填写寄件人联系号码")
                        .positiveText(R.string.dialog_agree)
                        .show();
            } else if (TextUtils.isEmpty(city) || receiverCity.getTag() == null) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_title)
                        .content("请填写收件人城市")
                        .positiveText(R.string.dialog_agree)
                        .show();
            } else if (TextUtils.isEmpty(receiver)) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_title)
                        .content("请填写收件人联系号码")
                        .positiveText(R.string.dialog_agree)
                        .show();

            } else if (vs.getPhotos().size() < 1) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_title)
                        .content("至少拍摄1张")
                        .show();
            } else {
                Location loc = vs.getLoc();
                CollectRequest request = new CollectRequest(
                        loc,
                        null,
                        vs.getPhotos(),
                        code,
                        name,
                        id,
                        nation,
                        phone,
                        city,
                        receiver
                );
                // When the upload setting reads true, the request goes to saveDatabase for local
                // storage. Otherwise doSendCollectInfo sends it at once.
                if (SettingPref.readUploadSet(getActivity())) {
                    // 本地存储
                    getPresenter().saveDatabase(request);
                } else {
                    getPresenter().doSendCollectInfo(request);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu.FIRST is the id matched in onOptionsItemSelected.
        menu.add(0, Menu.FIRST, 0, "提交").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("menu", "" + item.getItemId());
        switch (item.getItemId()) {
            // Only the item added in onCreateOptionsMenu triggers submit. Every item is still
            // passed on to super.
            case Menu.FIRST:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.scanningLL)
    public void toScanning() {
        // The scanner is opened with requestType 1, and its text comes back under
        // REQUEST_CODE_TAKE_CODE.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("requestType", 1);
        startActivityForResult(intent, REQUEST_CODE_TAKE_CODE);
    }

    @OnClick(R.id.bluetoothReadInfoLL)
    public void onClickReadCard() {
        ExpressViewState vs = (ExpressViewState) getViewState();
        // In NFC mode cards come in through the foreground dispatch; with NFC off a tap opens the
        // NFC settings.
        if (readMethod.equals(BLUETOOTH)) {
            // 蓝牙读取
            if (bluetoothOpened) {
                // With Bluetooth on and a reader paired, the presenter starts a read with the
                // stored address and the current location. Without a pairing, the device list
                // opens instead, and its result is handled under SETTING_BT.
                if (bluetoothPaired) {
                    // 开始读取
                    getPresenter().doReadIDCardInfo(pairedDevice, readMethod, null, null, vs.getLoc());
                } else {
                    // 配对
                    pairDevice();
                }
            } else {
                Toast.makeText(getActivity(), "蓝牙未打开", Toast.LENGTH_SHORT).show();
            }
        } else if (readMethod.equals(NFC) && !nfcOpened) {
            // 不能读取
            openNFC();
        }
    }

    /**
     * Below Jelly Bean nothing is opened. When the user returns from settings, the SETTING_NFC
     * branch reads the adapter state again.
     */
    public void openNFC() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivityForResult(intent, SETTING_NFC);
        }
    }

    /**
     * The system prompt to enable Bluetooth reports back under REQUEST_ENABLE_BT, where RESULT_OK
     * marks Bluetooth as on and any other result marks it off.
     */
    public void openBluetooth() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    public void pairDevice() {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        startActivityForResult(intent, SETTING_BT);
    }

    /**
     * Dispatches on the request code. The scanner, camera, pairing and city branches change state
     * only when their success condition holds, while the Bluetooth enable and NFC settings
     * branches always refresh the state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner signals success with its own CaptureActivity.RESULT_CODE rather than
        // RESULT_OK.
        if (requestCode == REQUEST_CODE_TAKE_CODE && resultCode == CaptureActivity.RESULT_CODE) {
            // 扫描结果
            expressCode.setText(data.getStringExtra("result"));
            // Places the cursor after the scanned code.
            expressCode.setSelection(expressCode.length());
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && capturePath != null) {
                // Only the resized file's path is stored. If resizing returns null, no photo is
                // added.
                File image = FileUtils.resizeBitmapFile(getActivity(), capturePath, 640);
                if (image != null) {
                    addPhoto(image.getAbsolutePath());
                }
            }
        } else if (requestCode == SETTING_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen address is saved to preferences, so the next fresh screen loads it in
                // onNewViewStateInstance.
                pairedDevice = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                BluetoothPairPref.save(getActivity(), pairedDevice);
                setBluetoothPaired(true);
            }
        } else if (requestCode == REQUEST_ENABLE_BT) {
            setBluetoothOpened(resultCode == Activity.RESULT_OK);
        } else if (requestCode == REQUEST_CODE_SELECT_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra("EXTRA_SELECTED_ITEM_NAME");
                String code = data.getStringExtra("EXTRA_SELECTED_ITEM_ID");
                receiverCity.setText(name);
                // Stores the city id as the tag that submit requires, next to the visible name.
                receiverCity.setTag(code);
                receiverCity.setTextColor(Color.BLACK);
            }
        } else if (requestCode == SETTING_NFC) {
            setNFCOpened(nfcAdapter.isEnabled());
        }
    }

    /**
     * Stores the location in the view state and shows it only if the state then reports having
     * one. It shows the address when present, else the longitude and latitude. If neither is set,
     * the label keeps its previous text.
     */
    @Override
    public void setGpsLocation(Location location) {
        ExpressViewState vs = (ExpressViewState) getViewState();
        vs.setGpsLocation(location);
        if (vs.hasLocation()) {
            if (location.getAddress() != null) {
                textViewLocation.setText(location.getAddress());
            } else if (location.getLongitude() != null) {
                textViewLocation.setText("经纬度：" + location.getLongitude() + ", " + location.getLatitude());
            }

        }
    }

    @OnClick(R.id.imageButtonLocationLL)
    public void onClickLocation() {
        getPresenter().doGetLocation();
    }

    /**
     * Refuses a fourth photo. Otherwise it creates an empty image file, records its path in
     * capturePath and asks the camera app to write there. If no camera app can handle the intent,
     * or the file cannot be created, nothing is launched.
     */
    @OnClick(R.id.imageButtonTakePictureLL)
    public void onClickTakePhoto() {
        ExpressViewState vs = (ExpressViewState) getViewState();
        if (vs.getPhotos().size() >= 3) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title)
                    .content("最多拍摄3张")
                    .show();
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = FileUtils.createBlankImageFile(getActivity());
                    capturePath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    Toast.makeText(getActivity(), "无法创建照片文件", Toast.LENGTH_SHORT).show();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(capturePath)));
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                }
            }
        }
    }

    @OnClick(R.id.receiverCity)
    public void onClickSelectCity() {
        IntentStarter.showSelectCity(this, REQUEST_CODE_SELECT_CITY);
    }

    /**
     * Ignores a photo once three are held, the same limit onClickTakePhoto checks. The thumbnail's
     * index is the photo's position in the list, so with two photos held the new one gets index 2,
     * which is also its position among the children of containerPhotos.
     */
    @Override
    public void addPhoto(String photo) {
        ExpressViewState vs = (ExpressViewState) getViewState();
        if (vs.getPhotos().size() < 3) {
            vs.addPhoto(photo);
            // 渲染图片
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

    /**
     * Deletes the file, then removes the entry at index from the view state and the thumbnail at
     * the same position, so both lists stay aligned. The later thumbnails shift left, so all of
     * them are renumbered. For example, deleting index 0 of three turns the old 1 and 2 into 0 and
     * 1, and later delete callbacks then address the right entry.
     */
    @Override
    public void removePhoto(int index) {
        ExpressViewState vs = (ExpressViewState) getViewState();
        String filePath = vs.getPhotos().get(index);
        // 删除图片
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        vs.removePhoto(index);
        containerPhotos.removeViewAt(index);

        // reset index
        for (int i = 0; i < containerPhotos.getChildCount(); i++) {
            RemoveableImageView child = (RemoveableImageView) containerPhotos.getChildAt(i);
            child.setIndex(i);
        }

    }

    /**
     * Only changes the text of a dialog that already exists. With no dialog showing, the tip is
     * dropped.
     */
    @Override
    public void setProgressTip(String content) {
        if (dialog != null) {
            dialog.setContent(content);
        }
    }

    // 其他
    public void setReadMethodNFC() {
        readMethod = NFC;
    }

    /**
     * nfcOpened decides whether onClickReadCard opens the NFC settings, and the icon mirrors it.
     */
    public void setNFCOpened(boolean opened) {
        nfcOpened = opened;

        if (opened) {
            bluetoothReadInfo.setBackgroundResource(R.drawable.icon_nfc);
        } else {
            bluetoothReadInfo.setBackgroundResource(R.drawable.icon_nfc_disable);
        }
    }

    public void setReadMethodBluetooth() {
        readMethod = BLUETOOTH;
    }

    public void setBluetoothOpened(boolean opened) {
        bluetoothOpened = opened;

        if (opened) {
            bluetoothReadInfo.setBackgroundResource(R.drawable.bluetooth);
        } else {
            bluetoothReadInfo.setBackgroundResource(R.drawable.bluetooth_off);
        }
    }

    /**
     * Passing false leaves the icon unchanged, so whichever icon setBluetoothOpened chose stays
     * shown.
     */
    public void setBluetoothPaired(boolean paired) {
        bluetoothPaired = paired;

        if (paired) {
            bluetoothReadInfo.setBackgroundResource(R.drawable.bluetooth_connected);
        }
    }

    /**
     * Fills the sender's name, ID number and nation from the card and hides the spinner. The
     * sender phone is left for manual entry.
     */
    @Override
    public void setIDCardReadSuccess(IdCard info) {
        progressBarBluetooth.setVisibility(View.GONE);
        expresserName.setText(info.getChineseName());
        expresserId.setText(info.getIdentifyCode());
        expresserNation.setText(info.getNation());
    }

    @Override
    public void setIDCardReadError(Throwable error) {
        // Hides the spinner and shows the read error's localized message under a read-failed
        // title.
        progressBarBluetooth.setVisibility(View.GONE);
        dialog = new MaterialDialog.Builder(getActivity())
                .title("读卡失败")
                .content(error.getLocalizedMessage())
                .positiveText(R.string.dialog_agree)
                .show();
    }

    /**
     * Both true and false clear the name, ID and nation fields. Only the spinner's visibility
     * depends on the argument.
     */
    @Override
    public void setIdCardReadInProgress(boolean reading) {
        if (reading) {
            progressBarBluetooth.setVisibility(View.VISIBLE);
        } else {
            progressBarBluetooth.setVisibility(View.GONE);
        }
        expresserName.setText("");
        expresserId.setText("");
        expresserNation.setText("");
    }


}
