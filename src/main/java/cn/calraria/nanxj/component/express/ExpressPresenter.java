/*
 * Drives the express collection screen: it fetches a one-time location, uploads a collection
 * (photos first, then the record) with progress and cancellation, saves records locally, and reads
 * an ID card over NFC or Bluetooth. The upload runs in an AsyncTask whose background step makes
 * blocking Retrofit calls and returns an ExpressAsynTaskReturn; onPostExecute maps that to
 * setSuccess or setError on the attached view. A successful card read is shown to the view, then
 * posted to the cloud service, and only a reply the cloud accepts is saved to the local database
 * that ExpressActivity checks first.
 */
package cn.calraria.nanxj.component.express;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.db.ExpressDBOperation;
import cn.calraria.nanxj.db.IdcardDBOperation;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.CollectRequest;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.ExpressAsynTaskReturn;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.api.UploadFileResponse;
import cn.calraria.nanxj.model.idcardapi.IdCardCloundApi;
import cn.calraria.nanxj.model.idcardapi.IdCardCollect;
import cn.calraria.nanxj.util.NetUtils;
import cn.calraria.nativelib.baidulocation.BaiduLocationClientManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.otg.idcard.OTGReadCardAPI;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class ExpressPresenter extends MvpBasePresenter<ExpressView> {
    private static final Logger logger = LoggerFactory.getLogger(ExpressPresenter.class);


    /**
     * Volatile because cancelSendCollect sets it on the UI thread while the upload's background
     * thread polls it between photos and before the final request.
     */
    private volatile boolean cancelSendCollect;

    private NanxjAPI api = NanxjAPIHolder.getApi();

    private OTGReadCardAPI readCardAPI;

    private Context context;

    IdCardCloundApi cloudApi = new IdCardCloundApi();
    IdcardDBOperation idcardDBOperation;

    /**
     * Only the application context is kept; the card reader, the ID-card database, the maintenance
     * screen and the string lookups all use it.
     */
    public ExpressPresenter(Context context) {

        super();

        readCardAPI=new OTGReadCardAPI(context.getApplicationContext());
        this.context = context.getApplicationContext();
        idcardDBOperation = new IdcardDBOperation(this.context);
    }

    /**
     * 获取当前坐标值
     */
    public void doGetLocation() {

        // The listener may fire after the view has detached, and in that case the location is
        // dropped.
        BaiduLocationClientManager.getLocationOnce(context, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
                logger.debug("定位类型: {}", bdLocation.getLocType());
                logger.debug("经纬度 {}:{}，地址: {}，city: {}", bdLocation.getLongitude(), bdLocation.getLatitude(), bdLocation.getAddrStr(), bdLocation.getCity());
                // Coordinates are kept as strings, and street and street number are joined into
                // one field with no separator.
                Location loc = new Location(Double.toString(bdLocation.getLongitude()), Double.toString(bdLocation.getLatitude()),
                        bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict(), bdLocation.getStreet() + bdLocation.getStreetNumber(), bdLocation.getAddrStr()
                );
                if (isViewAttached())
                    getView().setGpsLocation(loc);
            }
        });
    }




    public void cancelSendCollect() {
        this.cancelSendCollect = true;
    }

    /**
     * 发送一次采集信息到服务器。
     *
     * @param collectRequest
     */
    public void doSendCollectInfo(CollectRequest collectRequest) {
        // Reset at the start of each send so that a cancel left over from an earlier send does not
        // stop this one.
        cancelSendCollect = false;
        final List<String> photos = collectRequest.getPhotos();

        if (isViewAttached())
            getView().setInProgress();

        new AsyncTask<Void, String, ExpressAsynTaskReturn>() {

            @Override
            protected ExpressAsynTaskReturn doInBackground(Void... params) {
                // Server URIs are collected in photo order; a photo whose upload returns an empty
                // file list is skipped, so this list can end up shorter than photos.
                List<String> uploadedPhotos = new ArrayList<>(photos.size());
                try {
                    for (int i = 0; i < photos.size(); i++) {
                        // The check runs before each photo, so a photo that is already uploading
                        // finishes; a cancel returns no throwable, so onPostExecute shows neither
                        // success nor error.
                        if (cancelSendCollect) {
                            publishProgress("正在取消");
                            return new ExpressAsynTaskReturn(false, null);
                        }
                        // For the second of three photos the tip reads "上传图片 2/3".
                        publishProgress(String.format("上传图片 %d/%d", i + 1, photos.size()));
                        String photo = photos.get(i);


                        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), new File(photo));
                        Response<BaseResultUpgrade<UploadFileResponse>> response = api.upload("img", body).execute();
                        // A failed upload status ends the whole send at once, and the local photo
                        // files are kept.
                        if (!response.isSuccess()) {
                            if (response.code() == 404) {
                                IntentStarter.showMaintain(context);
                                return new ExpressAsynTaskReturn(false, null);
                            } else {
                                return new ExpressAsynTaskReturn(false, ErrorUtils.parseThrowable(response));
                            }
                        }
                        if (response.body().getCode() != null) { // 非正确的数据返回，错误
                            logger.error("错误信息：{}", response.body().throwable());
                            return new ExpressAsynTaskReturn(false, response.body().throwable());
                        }


                        UploadFileResponse result = response.body().getData();
                        // Only the first returned file entry is used for each photo.
                        if (result.size() != 0) {
                            UploadFileResponse.FileInfo fileInfo = result.get(0);
                            uploadedPhotos.add(fileInfo.getUri());
                        }

                    }

                    // Checked again after the last photo, so a cancel during the final upload
                    // still stops the collect request.
                    if (cancelSendCollect) {
                        publishProgress("正在取消");
                        return new ExpressAsynTaskReturn(false, null);
                    }

                    publishProgress("上传邮寄信息");
                    // The caller's request now holds the server URIs instead of the local paths.
                    collectRequest.setPhotos(uploadedPhotos);
                    Response<BaseResultUpgrade<Void>> response = api.collect(collectRequest).execute();
                    if (response.isSuccess()) {
                        // Even with a successful HTTP status, NetUtils.isResponseReplace can mark
                        // the reply as one that opens the maintenance screen, like a 404.
                        if (NetUtils.isResponseReplace(response)) {
                            IntentStarter.showMaintain(context);
                            return new ExpressAsynTaskReturn(false, null);
                        }
                        if (response.body().getCode() != null) { // 非正确的数据返回，错误
                            logger.error("错误信息：{}", response.body().throwable());
                            return new ExpressAsynTaskReturn(false, response.body().throwable());
                        }
                        // Files are removed only after the collect request succeeds, using photos,
                        // the list that was read before setPhotos was called.
                        for (String filePath : photos) {// 删掉已经上传的图片
                            File file = new File(filePath);
                            if (file.exists())
                                file.delete();
                        }

                        return new ExpressAsynTaskReturn(true, null);
                    } else {
                        if (response.code() == 404) {
                            IntentStarter.showMaintain(context);
                            return new ExpressAsynTaskReturn(false, null);
                        } else {
                            return new ExpressAsynTaskReturn(false, ErrorUtils.parseThrowable(response));
                        }
                    }
                } catch (IOException e) {
                    logger.error("邮寄采集信息上传失败", e);
                    if (e instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(context);
                        return new ExpressAsynTaskReturn(false, null);
                    } else if (e instanceof UnknownHostException) {
                        return new ExpressAsynTaskReturn(false, new Throwable(context.getString(R.string.msg_net_connect_error)));
                    } else {
                        return new ExpressAsynTaskReturn(false, e);
                    }
                }
            }

            @Override
            protected void onPostExecute(ExpressAsynTaskReturn result) {

                if (isViewAttached()) {
                    // A failure without a throwable, from a cancel or a maintenance redirect,
                    // leaves the view as it is.
                    if (result.getSuccess()) {
                        getView().setSuccess();
                    } else if (result.getThrowable() != null) {
                        getView().setError(result.getThrowable());
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {

                // Runs on the UI thread with the tip most recently published from doInBackground.
                if (isViewAttached()) {
                    getView().setProgressTip(values[0]);
                }
            }
        }.execute();

    }

    /**
     * 保存快递信息到本地。
     *
     * @param collectRequest
     */
    public void saveDatabase(CollectRequest collectRequest) {
        // Stores the request in the local express database and reports success at once, with no
        // server call.
        ExpressDBOperation dbOperation = new ExpressDBOperation(context);
        dbOperation.add(collectRequest);
        getView().setSuccess();
    }

    /**
     * method picks the reader: "NFC" reads from intent, any other value uses Bluetooth with
     * pairedDevice as the MAC; id and loc are only copied into the resulting record.
     */
    public void doReadIDCardInfo(final String pairedDevice, String method,final Intent intent, final String id,final Location loc) {
        if(isViewAttached())
            getView().setIdCardReadInProgress(true);

        new AsyncTask<String, String, Integer>() {



            @Override
            protected Integer doInBackground(String... params) {
                Integer code;
                if (params[0].equals("NFC")) {
                    code = readCardAPI.NfcReadCard(intent);
                } else {
                    readCardAPI.setmac(pairedDevice);
                    code = readCardAPI.BtReadCard(BluetoothAdapter.getDefaultAdapter());
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (isViewAttached()) {
                    // Code 90 is the only one that produces card data. Any other code ends the
                    // read with an error.
                    if (code == 2) {
                        getView().setIDCardReadError(new Throwable("接收数据超时！"));
                    } else if (code == 41) {
                        getView().setIDCardReadError(new Throwable("读卡失败！"));
                    } else if (code == 42) {
                        getView().setIDCardReadError(new Throwable("没有找到服务器！"));
                    } else if (code == 43) {
                        getView().setIDCardReadError(new Throwable("服务器忙！"));
                    } else if (code == 90) {

                        // 有效期限：前8位为起始日期，后8位为截止日期
                        String date = readCardAPI.Activity();
                        String startDate = null, endDate = null;
                        // Any other length, for example 8 characters, leaves both startDate and
                        // endDate null.
                        if (date.length() == 16) {
                            startDate = date.substring(0, 8);
                            endDate = date.substring(8);
                        }

                        // The NFC id is placed first in the record, and the seventh argument is
                        // passed as null.
                        IdCardCollect info = new IdCardCollect(id,readCardAPI.CardNo(),readCardAPI.Name(),readCardAPI.SexL(),readCardAPI.NationL(),
                                readCardAPI.Born(),null, readCardAPI.Address(), readCardAPI.Police(), startDate , endDate , loc);
                        getView().setIDCardReadSuccess(info);
                        // The view gets the card before the cloud save finishes; the save runs
                        // asynchronously and its outcome is never reported to the view.
                        saveToIdCardCloud(info);
                        readCardAPI.release();

                    } else {
                        getView().setIDCardReadError(new Throwable("读卡失败！"));
                    }
                }
            }
        }.execute(method);
    }

    /**
     * Posts the read card to the cloud service; a network failure is ignored, and the card is then
     * not cached locally.
     */
    private void saveToIdCardCloud(final IdCardCollect cardInfo){
        cloudApi.saveCardInfo(cardInfo, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Response response) throws IOException {

                if(response.isSuccessful()) {
                    String content = response.body().string();
                    // A reply containing the text "code" is treated as an error, just as a
                    // non-null code is in the API results; any other successful reply caches the
                    // card locally.
                    if(content != null && content.contains("code")) {
                        logger.error("错误信息：{}", content);
                        return; // 非正确的数据返回，错误
                    } else {
                        idcardDBOperation.saveIdcard(cardInfo);
                    }
                } else {
                    // An unsuccessful reply is closed without being read, and the card is not
                    // cached.
                    response.body().close();
                }
            }
        });
    }
}
