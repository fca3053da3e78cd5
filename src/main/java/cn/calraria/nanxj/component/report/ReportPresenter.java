/*
 * Sends a report in two stages on an AsyncTask. First each local photo is uploaded one at a time
 * and the URI it gets back is collected. Then the report is sent with those URIs in place of the
 * file paths. Progress text reaches the view through publishProgress, and the final
 * ExpressAsynTaskReturn becomes setSuccess or setError only while a view is attached.
 * doGetLocation separately asks for one location fix and passes it to the view.
 */
package cn.calraria.nanxj.component.report;

import android.content.Context;
import android.os.AsyncTask;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ExpressAsynTaskReturn;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.api.ReportRequest;
import cn.calraria.nanxj.model.api.UploadFileResponse;
import cn.calraria.nanxj.util.NetUtils;
import cn.calraria.nativelib.baidulocation.BaiduLocationClientManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class ReportPresenter extends MvpBasePresenter<ReportView> {

    private static final Logger logger = LoggerFactory.getLogger(ReportPresenter.class);

    private Context context;
    private NanxjAPI api = NanxjAPIHolder.getApi();
    /**
     * This flag is written on the UI thread by cancelReport and read on the background thread,
     * which is why it is volatile.
     */
    private volatile boolean cancelReport;

    public ReportPresenter(Context context) {
        // The presenter keeps the application context, so the background task never holds on to
        // the activity.
        this.context = context.getApplicationContext();
    }

    public void cancelReport() {
        cancelReport = true;
    }

    public void doReport(final ReportRequest reportRequest) {
        // The flag is cleared at the start of each run, so a cancel from an earlier report does
        // not stop this one.
        cancelReport = false;
        final List<String> photos = reportRequest.getPhotos();
        if (isViewAttached()) {
            getView().setInProgress();
        }
        new AsyncTask<Void, String, ExpressAsynTaskReturn>() {
            @Override
            protected ExpressAsynTaskReturn doInBackground(Void... params) {
                // Only successful uploads that return at least one file info add an entry, so this
                // list can be shorter than photos.
                List<String> uploadedPhotos = new ArrayList<>(photos.size());
                try {
                    for (int i = 0; i < photos.size(); i++) {
                        // Cancelling returns a null throwable, so onPostExecute calls neither
                        // setSuccess nor setError.
                        if (cancelReport) {
                            publishProgress("正在取消");
                            return new ExpressAsynTaskReturn(false, null);
                        }
                        // For example, with three photos the second loop pass shows "上传图片 2/3".
                        publishProgress(String.format("上传图片 %d/%d", i + 1, photos.size()));
                        String photo = photos.get(i);
                        File file = new File(photo);
                        RequestBody requestBody
                                = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        Response<BaseResultUpgrade<UploadFileResponse>> response =
                                api.upload("img", requestBody).execute();
                        if (!response.isSuccess()) {
                            // A 404 opens the maintenance screen and returns a null throwable, so
                            // no error dialog is shown as well.
                            if (response.code() == 404) {
                                IntentStarter.showMaintain(context);
                                return new ExpressAsynTaskReturn(false, null);
                            } else {
                                // The error comes from the response body when it could be parsed,
                                // and otherwise from the HTTP status message.
                                return new ExpressAsynTaskReturn(false, response.body() != null
                                        ? response.body().throwable() : new Throwable(response.message()));
                            }
                        } else if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            return new ExpressAsynTaskReturn(false, response.body().throwable());
                        } else {
                            UploadFileResponse result = response.body().getData();
                            if (result.size() != 0) {
                                // Only the first file info in each upload response is used.
                                UploadFileResponse.FileInfo fileInfo = result.get(0);
                                uploadedPhotos.add(fileInfo.getUri());
                            }
                        }
                    }
                    if (cancelReport) {
                        publishProgress("正在取消");
                        return new ExpressAsynTaskReturn(false, null);
                    }
                    publishProgress("上传举报信息");
                    // The request's local paths are replaced with the server URIs just before the
                    // report call.
                    reportRequest.setPhotos(uploadedPhotos);
                    Response<BaseResultUpgrade<Void>> response = api.report(reportRequest).execute();
                    if (response.isSuccess()) {
                        // A response that NetUtils.isResponseReplace flags is treated like a 404
                        // and leads to the maintenance screen.
                        if (NetUtils.isResponseReplace(response)) {
                            IntentStarter.showMaintain(context);
                            return new ExpressAsynTaskReturn(false, null);
                        } else if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            return new ExpressAsynTaskReturn(false, response.body().throwable());
                        } else {
                            // 举报成功
                            // 删除临时文件
                            for (String filePath: photos) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            return new ExpressAsynTaskReturn(true, null);
                        }
                    } else {
                        if (response.code() == 404) {
                            IntentStarter.showMaintain(context);
                            return new ExpressAsynTaskReturn(false, null);
                        } else {
                            return new ExpressAsynTaskReturn(false, response.body() != null
                                    ? response.body().throwable() : new Throwable(response.message()));
                        }
                    }
                } catch (IOException e) {
                    // A malformed JSON reply opens the maintenance screen, an unknown host becomes
                    // the app's network error message, and any other I/O error is passed to the
                    // view as it is.
                    logger.error("举报信息上传失败", e);
                    if (e instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(context);
                        return new ExpressAsynTaskReturn(false, null);
                    }
                    else if (e instanceof UnknownHostException) {
                        return new ExpressAsynTaskReturn(false, new Throwable(context.getString(R.string.msg_net_connect_error)));
                    }
                    else {
                        return new ExpressAsynTaskReturn(false, e);
                    }
                }
            }

            @Override
            protected void onPostExecute(ExpressAsynTaskReturn result) {
                if (isViewAttached()) {
                    if (result.getSuccess()) {
                        getView().setSuccess();
                    } else if (result.getThrowable() != null) {
                        getView().setError(result.getThrowable());
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (isViewAttached()) {
                    // Every publishProgress call passes exactly one string, so only the first
                    // element is read.
                    getView().setProgressTip(values[0]);
                }
            }
        }.execute();
    }

    public void doGetLocation() {
        // This asks for a single fix and does not keep updating. Longitude and latitude are sent
        // as strings, for example 118.5 becomes "118.5", and street and street number are joined
        // with no separator.
        BaiduLocationClientManager.getLocationOnce(context, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                logger.debug("定位类型: {}", bdLocation.getLocType());
                logger.debug("经纬度 {}:{}，地址: {}，city: {}",
                        bdLocation.getLongitude(), bdLocation.getLatitude(), bdLocation.getAddrStr(),
                        bdLocation.getCity());
                Location loc = new Location(Double.toString(bdLocation.getLongitude()),
                        Double.toString(bdLocation.getLatitude()), bdLocation.getProvince(),
                        bdLocation.getCity(), bdLocation.getDistrict(),
                        bdLocation.getStreet() + bdLocation.getStreetNumber(),
                        bdLocation.getAddrStr());
                if (isViewAttached()) {
                    getView().setGpsLocation(loc);
                }
            }
        });
    }
}
