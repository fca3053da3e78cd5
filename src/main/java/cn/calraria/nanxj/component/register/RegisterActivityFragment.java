/*
 * Runs the registration screen. The user verifies a phone number with an SMS code, fills name, ID
 * number and birthday by hand or from an ID card read over NFC or a paired Bluetooth reader, picks
 * a company, and submits a member bind request. The presenter does the work and reports back
 * through the RegisterView callbacks (progress, error, token, success), which update the view
 * state and the single dialog held in dialog. memberBindRequest exists only after setToken
 * confirms the code, and is dropped whenever the phone number changes or a resend is asked for.
 * readMethod, the opened and paired flags, and the reader icon are kept in step by the set*
 * methods.
 */
package cn.calraria.nanxj.component.register;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import cn.calraria.nanxj.component.first.FirstActivity;
import cn.calraria.nanxj.component.idcardbluetooth.BluetoothPairPref;
import cn.calraria.nanxj.component.idcardbluetooth.DeviceListActivity;
import cn.calraria.nanxj.model.AccessTokenPref;
import cn.calraria.nanxj.model.MachineInfo;
import cn.calraria.nanxj.model.MemberInfo;
import cn.calraria.nanxj.model.api.AccessToken;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.MemberBindRequest;
import cn.calraria.nanxj.model.api.MemberBindResponse;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.idcardapi.IdCard;
import cn.calraria.nanxj.recevier.NetStateReceiver;
import cn.calraria.nanxj.recevier.NfcStateReceiver;
import cn.calraria.nanxj.util.IdcardUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import org.apache.commons.codec.digest.DigestUtils;

public class RegisterActivityFragment extends BaseMvpViewStateFragment<RegisterView, RegisterPresenter> implements RegisterView {

    /**
     * These request codes tell onActivityResult which started activity is returning, so all four
     * must stay distinct.
     */
    private static final int REQUEST_COMPNAY = 0;
    private static final int REQUEST_ENABLE_BT = 1921;
    private static final int SETTING_BT = 1922;
    private static final int SETTING_NFC = 1923;

    /**
     * Stays null until the presenter confirms the SMS code through setToken. submit refuses to
     * send while it is null.
     */
    private MemberBindRequest memberBindRequest;

    @Bind(R.id.buttonNext)
    Button buttonNext;

    @Bind(R.id.phoneNumber)
    EditText phoneNumber;

    @Bind(R.id.editChineseName)
    EditText editChineseName;

    @Bind(R.id.editIdentifyCode)
    EditText editIdentifyCode;

    @Bind(R.id.editPassword)
    EditText editPassword;

    @Bind(R.id.editBirthday)
    TextView editBirthday;

    @Bind(R.id.buttonResend)
    LinearLayout buttonResend;

    @Bind(R.id.buttonResendText)
    TextView buttonResendText;

    @Bind(R.id.editSMSCode)
    EditText editSMSCode;

    @Bind(R.id.textTimeCount)
    TextView textTimeCount;

    @Bind(R.id.imageViewSelectCompany)
    ImageView imageViewSelectCompany;

    @Bind(R.id.textViewCompany)
    TextView textViewCompany;

    @Bind(R.id.progressBarBluetooth)
    ProgressBar progressBarBluetooth;

    @Bind(R.id.bluetoothReadInfo)
    ImageView bluetoothReadInfo;

    private Location location;
    private String companyId;

    /**
     * Holds the dialog currently on screen, so that reset, setError and onDestroyView can dismiss
     * it.
     */
    MaterialDialog dialog;

    /**
     * Address of the Bluetooth ID reader, loaded from BluetoothPairPref or returned by
     * DeviceListActivity. Null or empty means no reader is paired.
     */
    String pairedDevice;
    /**
     * Starts as NFC. onNewViewStateInstance switches it to BLUETOOTH only when the device has no
     * NFC adapter.
     */
    private String readMethod = NFC;
    private boolean bluetoothOpened = false;
    private boolean bluetoothPaired = false;
    private boolean nfcOpened = false;
    private NfcAdapter nfcAdapter;

    private NfcStateReceiver nfcStateReceiver;
    private NetStateReceiver netStateReceiver;

    /**
     * Counts down 60 seconds in 1 second ticks. It is started after a resend succeeds, and it
     * keeps the resend button hidden until it finishes.
     */
    TimerCount timerCount = new TimerCount(60000, 1000);
    private static final String BLUETOOTH = "BLUETOOTH";
    private static final String NFC = "NFC";

    @Override
    public ViewState createViewState() {
        return new RegisterViewState();
    }

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_code, container, false);
        // The views must be bound before the listeners below are attached, because editSMSCode and
        // phoneNumber are set by this call.
        ButterKnife.bind(this, view);
        // Every edit to the SMS code goes through verifyCode, which only contacts the presenter
        // once exactly six characters are present.
        editSMSCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyCode();
            }
        });
        // Changing the phone number invalidates any earlier verification. phoneChanged also
        // empties the code box, which fires the SMS watcher with length 0, so no check is sent.
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneChanged();
            }
        });
        return view;
    }

    @Override
    public void onNewViewStateInstance() {
        // Runs only for a fresh view state, not a restored one. It starts a location request and
        // then chooses the card-reading method.
        getPresenter().doGetLocation();
        textTimeCount.setVisibility(View.GONE);
        nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity().getApplicationContext());
        if (nfcAdapter != null) {
            setReadMethodNFC();
            setNFCOpened(nfcAdapter.isEnabled());
        } else {
            // Without NFC the screen falls back to Bluetooth. Because setBluetoothPaired runs
            // after setBluetoothOpened, a saved pairing shows the connected icon.
            // setIdCardReadInProgress(false) hides the spinner and blanks the name, ID and
            // birthday fields. If Bluetooth is off, the system enable prompt is shown, and its
            // answer arrives under REQUEST_ENABLE_BT.
            setReadMethodBluetooth();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            pairedDevice = BluetoothPairPref.read(getActivity());
            setBluetoothOpened(adapter.isEnabled());
            setBluetoothPaired(pairedDevice != null && !pairedDevice.isEmpty());
            setIdCardReadInProgress(false);
            if (!adapter.isEnabled()) {
                openBluetooth();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // NFC foreground dispatch may only be active while the activity is resumed, so it is
        // enabled here and disabled in onPause.
        startNfcListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopNfcListener();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The NFC-state and network receivers live only while the page is visible to the user.
        // Hiding the page unregisters them, and the null checks make a repeated hide harmless.
        if (getUserVisibleHint()) {
            nfcStateReceiver = NfcStateReceiver.newInstance(new NfcStateReceiver.NfcStateChangeCallback() {

                // Both enable and disable put the read method back to NFC. They differ only in the
                // opened flag and the icon.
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
            IntentFilter nfcFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            getActivity().registerReceiver(nfcStateReceiver, nfcFilter);
            netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver.NetStateChangeCallback() {
                @Override
                public void enable() {
                }

                @Override
                public void disable() {
                    // Losing connectivity is shown as an ordinary error dialog, so dismissing it
                    // also runs reset.
                    setError(new Throwable(getString(R.string.msg_net_connect_error)));
                }
            });
            IntentFilter netFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(netStateReceiver, netFilter);
        } else {
            if (nfcStateReceiver != null) {
                getActivity().unregisterReceiver(nfcStateReceiver);
                nfcStateReceiver = null;
            }
            if (netStateReceiver != null) {
                getActivity().unregisterReceiver(netStateReceiver);
                netStateReceiver = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers registered while the page was shown go with the screen.
        setUserVisibleHint(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // After unbind the view fields are null. The timer is cancelled because its ticks write to
        // buttonResend and textTimeCount, and the dialog is dismissed so it does not outlive the
        // view.
        super.onDestroyView();
        ButterKnife.unbind(this);
        timerCount.cancel();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void setInProgress() {
        // Marks the view state as loading and shows an indeterminate progress dialog. Backing out
        // of it cancels the submission in the presenter and then resets the screen.
        RegisterViewState rcvs = (RegisterViewState) getViewState();
        rcvs.setShowLoading();
        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在提交……")
                .progress(true, 0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getPresenter().cancelSubmit();
                        reset();
                    }
                }).show();
    }

    @Override
    public void setError(Throwable e) {
        RegisterViewState rcvs = (RegisterViewState) getViewState();
        // Records the message in the view state and replaces any open dialog with an error dialog.
        // Dismissing it by back press or by any button runs reset.
        rcvs.setShowError(e.getLocalizedMessage());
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
                }).show();
    }

    @Override
    public void setSuccess() {
    }

    @Override
    public void setResendSuccess() {
        // reset closes the sending dialog before the countdown starts hiding the resend button.
        reset();
        timerCount.start();
    }

    @Override
    public void setInResend() {
        RegisterViewState rcvs = (RegisterViewState) getViewState();
        rcvs.setShowLoading();
        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在发送信息……")
                .progress(true, 0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getPresenter().cancelResend();
                        reset();
                    }
                }).show();
    }

    @Override
    public void setSuccessByInfo(MemberBindResponse memberBindResponse) {
        reset();
        // The token is persisted and the API client is rebuilt with it, so later requests carry
        // it. The profile is then cached, the index screen is opened, and this activity is
        // finished so that Back does not return to registration.
        AccessTokenPref.save(getActivity(), memberBindResponse.getJwsToken());
        NanxjAPIHolder.createApi(getActivity(), new AccessToken(memberBindResponse.getJwsToken(), ""));
        MemberInfo.getInstance().saveMemberInfo(memberBindResponse.getProfile());
        IntentStarter.showIndex(getActivity(), true);
        getActivity().finish();
    }

    @Override
    public void setGpsLocation(Location location) {
        RegisterViewState vs = (RegisterViewState) getViewState();
        vs.setGpsLocation(location);
    }

    @Override
    public void setToken(String phoneNumber, String token) {
        Toast.makeText(getActivity(), "验证码输入正确", Toast.LENGTH_SHORT).show();
        // Keeping the phone number the code was checked against ties the later bind request to
        // that number.
        memberBindRequest = new MemberBindRequest(phoneNumber, token);
    }

    @Override
    public void reset() {
        // Clears the view state, asks for a fresh location, and closes whatever dialog is open.
        // Every error, cancel and success path goes through here.
        RegisterViewState rcvs = (RegisterViewState) getViewState();
        rcvs.reset();
        getPresenter().doGetLocation();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @OnClick(R.id.buttonResend)
    public void resendSMS() {
        // Dropping the request forces the new code to be verified before submit can pass.
        memberBindRequest = null;
        getPresenter().resendSMS(phoneNumber.getText().toString());
    }

    @OnClick(R.id.buttonNext)
    @Override
    public void submit() {
        String password = editPassword.getText().toString();
        String chineseName = editChineseName.getText().toString();
        String identifyCode = editIdentifyCode.getText().toString();
        String birthday = editBirthday.getText().toString();
        // The checks run in this order, and only the first failure is shown: password, name, ID
        // number present, ID format, phone verified, company chosen. The ID is upper-cased before
        // the format check, so a trailing lowercase x is accepted.
        if (TextUtils.isEmpty(password)) {
            setError(new Throwable("密码不能为空"));
        } else if (TextUtils.isEmpty(chineseName)) {
            setError(new Throwable("请填写中文姓名"));
        } else if (TextUtils.isEmpty(identifyCode)) {
            setError(new Throwable("请刷二代身份证或手动填写"));
        } else if (!IdcardUtils.isLegalCode(identifyCode.toUpperCase())) {
            setError(new Throwable("二代身份证号格式不正确"));
        } else if (memberBindRequest == null) {
            setError(new Throwable("请先验证手机"));
        } else if (TextUtils.isEmpty(companyId)) {
            setError(new Throwable("请选择网点"));
        } else {
            memberBindRequest.setIdentifyCode(identifyCode.toUpperCase());
            // The machine-info map is built with the location currently held in the view state.
            memberBindRequest.setInfo((new MachineInfo(getActivity(), ((RegisterViewState) getViewState()).getLoc())).getMap());
            memberBindRequest.setName(chineseName);
            // The password is sent only as a SHA-256 digest. Its 32 bytes Base64-encode to 44
            // characters, with no line breaks.
            memberBindRequest.setPasswordHash(Base64.encodeToString(DigestUtils.sha256(password), Base64.NO_WRAP));
            memberBindRequest.setCompanyId(companyId);
            memberBindRequest.setBirthday(birthday);
            getPresenter().memberBind(memberBindRequest);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A company result is used only when it is RESULT_OK and carries data. The id is used by
        // submit and the name is shown in the label.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_COMPNAY) {
            if (data != null) {
                companyId = data.getStringExtra("EXTRA_SELECTED_COMPANY_ID");
                textViewCompany.setText(data.getStringExtra("EXTRA_SELECTED_COMPANY_NAME"));
            }
        } else if (requestCode == SETTING_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned address is saved, so the next fresh start finds the reader already
                // paired.
                pairedDevice = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                BluetoothPairPref.save(getActivity(), pairedDevice);
                setBluetoothPaired(true);
            }
        } else if (requestCode == REQUEST_ENABLE_BT) {
            // The enable-Bluetooth prompt reports RESULT_OK only when the user turned Bluetooth
            // on.
            setBluetoothOpened(resultCode == Activity.RESULT_OK);
        } else if (requestCode == SETTING_NFC) {
            // The NFC settings screen gives no meaningful result code, so the adapter is queried
            // again instead.
            setNFCOpened(nfcAdapter.isEnabled());
        }
    }

    public class TimerCount extends CountDownTimer {
        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // On every tick the resend button is kept hidden and unclickable while the remaining
            // seconds are shown.
            buttonResend.setClickable(false);
            textTimeCount.setVisibility(View.VISIBLE);
            // Integer division truncates, so 59,990 ms remaining shows as "59s".
            textTimeCount.setText(millisUntilFinished / 1000 + "s");
            buttonResend.setVisibility(View.GONE);
        }

        @Override
        public void onFinish() {
            buttonResend.setClickable(true);
            textTimeCount.setVisibility(View.GONE);
            buttonResend.setVisibility(View.VISIBLE);
        }
    }


    public void verifyCode() {
        String smsCode = editSMSCode.getText().toString();
        // The check fires only at exactly six characters. Typing a seventh character, or deleting
        // back to five, sends nothing.
        if (smsCode.length() == 6) {
            getPresenter().checkCode(phoneNumber.getText().toString(), editSMSCode.getText().toString());
        }
    }

    public void phoneChanged() {
        memberBindRequest = null;
        editSMSCode.setText("");
    }


    @OnClick({R.id.imageViewSelectCompany, R.id.textViewCompany})
    public void onSelectCompany() {
        // Starting the picker from this fragment delivers its result to this fragment's
        // onActivityResult under REQUEST_COMPNAY.
        IntentStarter.showSelectCompany(RegisterActivityFragment.this, REQUEST_COMPNAY);
    }


    @OnClick(R.id.bluetoothReadInfo)
    public void onClickReadCard() {
        RegisterViewState vs = (RegisterViewState) getViewState();
        // In Bluetooth mode a read needs Bluetooth on and a paired reader; if not paired, the
        // device picker opens first. In NFC mode the tap only opens the settings when NFC is off.
        // Card data then comes through tag dispatch, not through this click.
        if (readMethod.equals(BLUETOOTH)) {
            if (bluetoothOpened) {
                if (bluetoothPaired) {
                    getPresenter().doReadIDCardInfo(pairedDevice, readMethod, null, null, vs.getLoc());
                } else {
                    pairDevice();
                }
            } else {
                Toast.makeText(getActivity(), "蓝牙未打开", Toast.LENGTH_SHORT).show();
            }
        } else if (readMethod.equals(NFC)) {
            if (!nfcOpened) {
                openNFC();
            }
        }
    }

    public void openNFC() {
        // The NFC settings screen action exists only from API 16, so on older devices the tap does
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivityForResult(intent, SETTING_NFC);
        }
    }

    public void openBluetooth() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    public void pairDevice() {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        startActivityForResult(intent, SETTING_BT);
    }


    private void startNfcListener() {
        if (nfcAdapter != null) {
            // Discovered tags are delivered to FirstActivity with SINGLE_TOP, so a running top
            // instance receives the intent instead of a new one being created. The filter and tech
            // list limit dispatch to tags that expose NfcB.
            PendingIntent pi = PendingIntent.getActivity(getActivity(), 0,
                    new Intent(getActivity(), FirstActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
            String[][] mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
            IntentFilter[] filters = new IntentFilter[]{tagDetected};
            nfcAdapter.enableForegroundDispatch(getActivity(), pi, filters, mTechLists);
        }
    }


    private void stopNfcListener() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(getActivity());
        }
    }


    public void setReadMethodNFC() {
        this.readMethod = NFC;
    }


    public void setNFCOpened(boolean opened) {
        this.nfcOpened = opened;
        // The icon reflects only the NFC state. readMethod is set separately by setReadMethodNFC.
        if (opened) {
            bluetoothReadInfo.setBackgroundResource(R.drawable.icon_nfc);
        } else {
            bluetoothReadInfo.setBackgroundResource(R.drawable.icon_nfc_disable);
        }
    }

    public void setReadMethodBluetooth() {
        this.readMethod = BLUETOOTH;
    }

    public void setBluetoothOpened(boolean opened) {
        this.bluetoothOpened = opened;
        if (opened) {
            bluetoothReadInfo.setBackgroundResource(R.drawable.bluetooth);
        } else {
            bluetoothReadInfo.setBackgroundResource(R.drawable.bluetooth_off);
        }
    }

    public void setBluetoothPaired(boolean paired) {
        this.bluetoothPaired = paired;
        // Passing false leaves the current icon in place. Only a successful pairing switches it to
        // the connected icon.
        if (paired) {
            bluetoothReadInfo.setBackgroundResource(R.drawable.bluetooth_connected);
        }
    }

    @Override
    public void setIdCardReadInProgress(boolean startReading) {
        // Starting or stopping a read both blank the name, ID and birthday fields, so stale card
        // data never mixes with a new read.
        if (startReading) {
            progressBarBluetooth.setVisibility(View.VISIBLE);
        } else {
            progressBarBluetooth.setVisibility(View.GONE);
        }
        editChineseName.setText("");
        editIdentifyCode.setText("");
        editBirthday.setText("");
    }

    @Override
    public void setIDCardReadSuccess(IdCard info) {
        // The fields filled here are the ones submit reads, so a successful read can be submitted
        // without retyping.
        progressBarBluetooth.setVisibility(View.GONE);
        editChineseName.setText(info.getChineseName());
        editIdentifyCode.setText(info.getIdentifyCode());
        editBirthday.setText(info.getBirthday());
    }

    @Override
    public void setIDCardReadError(Throwable e) {
        progressBarBluetooth.setVisibility(View.GONE);
        // A failed read keeps the fields as setIdCardReadInProgress left them and shows the reason
        // in a dialog.
        dialog = new MaterialDialog.Builder(getActivity())
                .title("读卡失败")
                .content(e.getLocalizedMessage())
                .positiveText(R.string.dialog_agree)
                .show();
    }
}
