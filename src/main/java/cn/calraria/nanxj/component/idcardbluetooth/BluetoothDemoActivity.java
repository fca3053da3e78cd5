/*
 * Demo screen for reading an identity card over Bluetooth. Two buttons show whether Bluetooth is
 * on and whether a reader is paired; tapping them starts the system enable request or
 * DeviceListActivity to pick a device. onActivityResult handles both replies by request code,
 * updating the saved address through BluetoothPairPref and the button labels. A read passes the
 * address to OTGReadCardAPI, runs BtReadCard in an AsyncTask and shows the name and card number,
 * or an error dialog, on the main thread. The button tags hold the boolean state that the click
 * handlers read back.
 */
package cn.calraria.nanxj.component.idcardbluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;

import com.otg.idcard.OTGReadCardAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothDemoActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(BluetoothDemoActivity.class);

    /**
     * This code and SETTING_BT tell onActivityResult which request returned, so the two values
     * must differ.
     */
    private static final int REQUEST_ENABLE_BT = 0;

    private static final int SETTING_BT = 1;

    @Bind(R.id.buttonBluetoothPaired)
    Button buttonBluetoothPaired;

    @Bind(R.id.buttonBluetoothOpened)
    Button buttonBluetoothOpened;

    @Bind(R.id.buttonReadInfo)
    Button buttonReadInfo;

    @Bind(R.id.textViewName)
    TextView textViewName;

    @Bind(R.id.textViewCardNo)
    TextView textViewCardNo;

    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Address of the chosen reader, loaded from BluetoothPairPref on create and replaced when a
     * device is picked; null or empty counts as not paired.
     */
    String pairedDevice;

    private OTGReadCardAPI readCardAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_demo);
        // Fields must be bound before the setters below touch the buttons, progress bar and
        // labels.
        ButterKnife.bind(this);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        pairedDevice = BluetoothPairPref.read(this);

        readCardAPI = new OTGReadCardAPI(getApplicationContext());

        // These calls also give each button its Boolean tag, which onClickBlutetoothOpen unboxes;
        // without them the tag would still be null there.
        setBluetoothOpened(bluetoothAdapter.isEnabled());
        setBluetoothPaired(pairedDevice != null &&
                !pairedDevice.isEmpty());
        setIdCardReadInProgress(false);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case SETTING_BT:
                if(resultCode != Activity.RESULT_OK){
                    return;
                }

                // Only a RESULT_OK return reaches this line, so data carries the picked address,
                // which is saved for later launches.
                pairedDevice = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                BluetoothPairPref.save(this, pairedDevice);

                setBluetoothPaired(true);
                break;
            case REQUEST_ENABLE_BT:
                // The button follows whether the user accepted the enable request; no break is
                // needed because this is the last case.
                setBluetoothOpened(resultCode == Activity.RESULT_OK);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }



    @OnClick(R.id.buttonBluetoothPaired)
    public void onClickBluetoothPair(Button button){
        pairDevice();
    }

    @OnClick(R.id.buttonBluetoothOpened)
    public void onClickBlutetoothOpen(Button button){
        // The tag is the Boolean from setBluetoothOpened, so a tap does nothing while Bluetooth
        // already shows as on.
        boolean opened = (Boolean) button.getTag();
        if(!opened){
            openBluetooth();
        }
    }

    @OnClick(R.id.buttonReadInfo)
    public void onClickReadCard(){
        readIDCardInfo();
    }

    public void openBluetooth(){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    public void pairDevice(){
        Intent intent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(intent, SETTING_BT);
    }

    public void readIDCardInfo(){
        // The reader address must be set before the task starts; it is whatever was last loaded or
        // picked.
        readCardAPI.setmac(pairedDevice);
        setIdCardReadInProgress(true);
        new AsyncTask<Void, String, Integer>(){

            @Override
            protected Integer doInBackground(Void... params) {
                // Runs on a background thread, and only the integer code reaches onPostExecute on
                // the main thread.
                return readCardAPI.BtReadCard(BluetoothAdapter.getDefaultAdapter());
            }

            @Override
            protected void onPostExecute(Integer code) {
                // 90 shows the card; any other code ends the read with an error.
                if(code == 2){
                    // Codes 2, 41, 42 and 43 each get their own message; any other code that is
                    // not 90 reuses the code-41 message.
                    setIDCardReadError(new Throwable("接收数据超时！"));
                }
                else if(code== 41){
                    setIDCardReadError(new Throwable("读卡失败！"));
                }
                else if(code== 42){
                    setIDCardReadError(new Throwable("没有找到服务器！"));
                }
                else if(code== 43){
                    setIDCardReadError(new Throwable("服务器忙！"));
                }
                else if(code== 90){
                    // Name and card number are read back from the API after a successful read, and
                    // release is called only on this path.
                    setIDCardReadSuccess(readCardAPI.Name(), readCardAPI.CardNo());
                    readCardAPI.release();
                }
                else {
                    setIDCardReadError(new Throwable("读卡失败！"));
                }
            }
        }.execute();
    }

    public void setBluetoothOpened(boolean opened) {
        buttonBluetoothOpened.setText(opened ? "蓝牙正常" : "蓝牙未打开");
        // The Boolean tag is what onClickBlutetoothOpen reads; for example, true makes its next
        // tap a no-op.
        buttonBluetoothOpened.setTag(opened);
    }

    public void setBluetoothPaired(boolean paired){
        buttonBluetoothPaired.setText(paired?"已配对":"未配对");
        buttonBluetoothPaired.setTag(paired);
    }

    public void setIDCardReadSuccess(String name, String cardNo){
        // Stops the progress bar that readIDCardInfo made visible and indeterminate.
        progressBar.setVisibility(View.INVISIBLE);
        textViewName.setText("姓名："+name);
        textViewCardNo.setText("身份证号："+cardNo);
    }

    public void setIDCardReadError(Throwable throwable){
        progressBar.setVisibility(View.INVISIBLE);
        new AlertDialog.Builder(this)
                .setTitle("读卡失败")
                .setMessage(throwable.getMessage())
                .setPositiveButton("确定",null)
                .show();
    }

    /**
     * Called with false on create and with true when a read starts; either way the labels go back
     * to their bare prefixes, so an earlier result is not left on screen.
     */
    public void setIdCardReadInProgress(boolean readInProgress){
        progressBar.setIndeterminate(readInProgress);
        if(readInProgress){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.INVISIBLE);
        }
        textViewName.setText("姓名：");
        textViewCardNo.setText("身份证号：");
    }

}
