/*
 * Uploads collect records stored in the local database and reports progress, success or error to
 * an attached CollectListView; it also fetches an upload count and a single location fix.
 * doSendCollectInfo reads all pending records and, on a background task, uploads each record's
 * photos, swaps the local paths for the returned URIs, submits the record, then deletes its row
 * and photo files. cancelSendCollect sets a volatile flag that the loop checks before each photo
 * and before each submission. Server 404 responses and unparsable JSON route the user to the
 * maintenance screen through IntentStarter.
 */
package cn.calraria.nanxj.component.collectlist;

import android.content.Context;
import android.os.AsyncTask;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.db.ExpressDBOperation;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.CollectRequest;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.api.UploadFileResponse;
import cn.calraria.nanxj.model.api.UploadStatResponse;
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
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectListPresenter extends MvpBasePresenter<CollectListView> {
    private static final Logger logger = LoggerFactory.getLogger(CollectListPresenter.class);

    private NanxjAPI api = NanxjAPIHolder.getApi();
    private Context context;
    /**
     * Volatile because it is set on the UI thread and read on the upload task's background thread.
     */
    private volatile boolean cancelSendCollect;
    /**
     * Kept so onFailure can check whether the call was cancelled and then stay silent.
     */
    private Call<BaseResultUpgrade<UploadStatResponse>> callStat;

    public CollectListPresenter(Context context) {
        // Only the application context is stored, so the presenter does not hold on to the
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取本地数据库中尚未上传的邮寄信息，并逐个提交
     */
    public void doSendCollectInfo() {
        // Reset so a cancel from an earlier run does not stop this one.
        cancelSendCollect = false;
        if (isViewAttached()) {
            getView().setInProgress();
        }
        final ExpressDBOperation dbOperation = new ExpressDBOperation(context);
        final Map<Integer, CollectRequest> map = dbOperation.selectMap();

        // An empty database reports that nothing needs uploading, and no task is started.
        if (map.size() == 0) {
            getView().setNothingUpload();
            return;
        }

        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                int collectIndex = 0;
                // Null means every record went through; onPostExecute treats null as success and
                // any string as the error message.
                String resultFlag = null;
                // Each key is the record's database id, used to delete that row once the server
                // has accepted it.
                for (Integer id : map.keySet()) {
                    CollectRequest collectRequest = map.get(id);

                    List<String> photos = collectRequest.getPhotos();

                    collectIndex++;
                    List<String> uploadedPhotos = new ArrayList<>(photos.size());
                    try {
                        for (int photoIndex = 0; photoIndex < photos.size(); photoIndex++) {
                            if (cancelSendCollect) {
                                publishProgress("正在取消");
                                resultFlag = "正在取消";
                                // This break leaves only the photo loop; the flag check after the
                                // loop then ends the whole task.
                                break;
                            }
                            publishProgress(String.format("(%d/%d)上传图片 %d/%d",
                                    collectIndex, map.size(), photoIndex + 1, photos.size()));
                            String photo = photos.get(photoIndex);

                            // Placeholder entries are passed on as they are, without an upload.
                            if ("异常数据".equals(photo)) {
                                uploadedPhotos.add("异常数据");
                            } else {
                                File file = new File(photo);
                                // A photo whose file no longer exists is skipped, so the record is
                                // submitted with fewer photos.
                                if (file.exists()) {
                                    RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                                    Call<BaseResultUpgrade<UploadFileResponse>> call = api.upload("img", body);

                                    // execute is synchronous, which is why the uploads run inside
                                    // doInBackground.
                                    Response<BaseResultUpgrade<UploadFileResponse>> response = call.execute();
                                    if (response.isSuccess()) {
                                        // A non-null code in the body marks a server-side error
                                        // even when the HTTP status is a success.
                                        if (response.body().getCode() != null) {
                                            logger.error("错误信息：{}", response.body().throwable());
                                            return "照片上传失败";
                                        } else {
                                            UploadFileResponse result = response.body().getData();
                                            // An empty result list adds nothing for this photo.
                                            if (result.size() != 0) {
                                                UploadFileResponse.FileInfo fileInfo = result.get(0);
                                                uploadedPhotos.add(fileInfo.getUri());
                                            }
                                        }
                                    } else {
                                        // A 404 is taken to mean the server is down for
                                        // maintenance.
                                        if (response.code() == 404) {
                                            IntentStarter.showMaintain(context);
                                            return "系统维护升级";
                                        }
                                        return "照片上传失败";
                                    }
                                }
                            }
                        }

                        if (cancelSendCollect) {
                            publishProgress("正在取消");
                            return "正在取消";
                        }

                        publishProgress(String.format("(%d/%d)上传邮寄信息", collectIndex, map.size()));

                        // The server URIs replace the local paths before the record is submitted.
                        collectRequest.setPhotos(uploadedPhotos);
                        Call<BaseResultUpgrade<Void>> colCall = api.collect(collectRequest);
                        Response<BaseResultUpgrade<Void>> colResponse = colCall.execute();
                        if (colResponse.isSuccess()) {
                            // When NetUtils.isResponseReplace reports true, the response is
                            // treated as maintenance.
                            if (NetUtils.isResponseReplace(colResponse)) {
                                IntentStarter.showMaintain(context);
                                return "系统维护升级";
                            }

                            if (colResponse.body().getCode() != null) {
                                logger.error("错误信息：{}", colResponse.body().throwable());
                                return colResponse.body().throwable().getMessage();
                            }

                            //逐个删除
                            dbOperation.delete(id);
                            // Deletes the original local files in photos, not the uploaded URIs.
                            for (String filePath : photos) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    //noinspection ResultOfMethodCallIgnored
                                    file.delete();//删除已经上传的照片
                                }
                            }
                        } else {
                            if (colResponse.code() == 404) {
                                IntentStarter.showMaintain(context);
                                return "系统维护升级";
                            }
                            return ErrorUtils.parseThrowable(colResponse).getMessage();
                        }
                    } catch (IOException e) {
                        // JSON解析失败时，当作服务器维护升级
                        if (e instanceof MalformedJsonException) {
                            IntentStarter.showMaintain(context);
                            resultFlag = "系统维护升级";
                        } else if (e instanceof UnknownHostException) {
                            resultFlag = context.getString(R.string.msg_net_connect_error);
                        } else {
                            publishProgress(e.getLocalizedMessage());
                            resultFlag = "邮寄采集信息上传失败";
                        }
                        break;
                    }
                }
                // Reached after all records went through (null), after an IOException, or when a
                // cancel was seen before the last photo of a record.
                return resultFlag;
            }

            @Override
            protected void onPostExecute(String result) {
                // Results are dropped if the view detached while the task ran.
                if (isViewAttached()) {
                    if (result == null) {
                        getView().setSuccess();
                    } else {
                        getView().setError(new Throwable(result));
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... message) {
                if (isViewAttached()) {
                    getView().setProgressTip(message[0]);
                }
            }
        }.execute();
    }

    public void cancelSendCollect() {
        cancelSendCollect = true;
    }

    /**
     * 获取统计信息---已上传邮寄信息条数
     */
    public void getUploadInfo(int position) {
        // The call is kept in callStat so onFailure can see whether it was cancelled.
        callStat = api.getCollectStat(1);

        callStat.enqueue(new Callback<BaseResultUpgrade<UploadStatResponse>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<UploadStatResponse>> response) {
                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().setError(response.body().throwable());
                        } else {
                            getView().setCount(response.body().getData().getStatNum());
                        }
                    } else {
                        if (response.code() == 404) {
                            IntentStarter.showMaintain(context);
                        } else {
                            getView().setError(ErrorUtils.parseThrowable(response));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isViewAttached()) {
                    // Malformed JSON opens the maintenance screen; other errors are shown only if
                    // the call was not cancelled.
                    if (t instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(context);
                    } else if (!callStat.isCanceled()) {
                        if (t instanceof UnknownHostException) {
                            getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
                        } else {
                            getView().setError(t);
                        }
                    }
                }
            }
        });
    }

    /**
     * 调用百度定位服务，获取客户端的地址位置
     */
    public void doGetLocation() {
        // Requests one location fix and passes it to the view as a Location.
        BaiduLocationClientManager.getLocationOnce(context, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                logger.debug("定位类型: {}", bdLocation.getLocType());
                logger.debug("经纬度 {}:{}，地址: {}，city: {}",
                        bdLocation.getLongitude(), bdLocation.getLatitude(),
                        bdLocation.getAddrStr(), bdLocation.getCity());

                Location loc = new Location(
                        Double.toString(bdLocation.getLongitude()),
                        Double.toString(bdLocation.getLatitude()),
                        bdLocation.getProvince(),
                        bdLocation.getCity(),
                        bdLocation.getDistrict(),
                        bdLocation.getStreet() + bdLocation.getStreetNumber(),
                        bdLocation.getAddrStr());

                if (isViewAttached()) {
                    getView().setGpsLocation(loc);
                }
            }
        });
    }
}
