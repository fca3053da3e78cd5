/*
 * Drives the registration screen: it resends and verifies SMS codes, takes a one-off location fix,
 * reads an ID card over NFC or Bluetooth, and submits the member binding, reporting each outcome
 * to the attached RegisterView. Network calls are enqueued asynchronously, and every callback
 * checks that the view is still attached before touching it. The stored Call fields let
 * cancelResend and cancelSubmit abort in-flight SMS requests, and the failure callbacks stay
 * silent once their call was cancelled. A 404 status, or a response flagged by
 * NetUtils.isResponseReplace, opens the maintenance screen; malformed JSON does the same in
 * verification and binding.
 */
package cn.calraria.nanxj.component.register;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.MemberBindRequest;
import cn.calraria.nanxj.model.api.MemberBindResponse;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.api.SmsVerifyTokenResponse;
import cn.calraria.nanxj.model.idcardapi.IdCardCloundApi;
import cn.calraria.nanxj.model.idcardapi.IdCardCollect;
import cn.calraria.nanxj.util.NetUtils;
import cn.calraria.nativelib.baidulocation.BaiduLocationClientManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.otg.idcard.OTGReadCardAPI;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterPresenter extends MvpBasePresenter<RegisterView> {

	private static final Logger logger = LoggerFactory.getLogger(RegisterPresenter.class);
	/**
	 * Application context rather than the caller's, so the presenter holds no activity; used for
	 * string lookups and for starting the maintenance screen.
	 */
	private Context context;

	/**
	 * In-flight SMS verification call, kept so cancelSubmit can abort it and onFailure can tell a
	 * cancel from a real error.
	 */
	private Call<BaseResultUpgrade<SmsVerifyTokenResponse>> callNext;
	/**
	 * In-flight SMS resend call, used the same way by cancelResend and the resend failure
	 * callback.
	 */
	private Call<BaseResultUpgrade<Void>>                   callResend;

	private NanxjAPI api = NanxjAPIHolder.getApi();

	/**
	 * Card reader bound to the application context; after a successful read, its getters return
	 * the fields of the last card read.
	 */
	private OTGReadCardAPI readCardAPI;

	IdCardCloundApi cloudApi = new IdCardCloundApi();

	/**
	 * Pending member-bind request, checked in its onFailure so that a cancelled call raises no
	 * error.
	 */
	private Call<BaseResultUpgrade<MemberBindResponse>> call;

	public RegisterPresenter(Context context) {

		readCardAPI = new OTGReadCardAPI(context.getApplicationContext());
		this.context = context.getApplicationContext();
	}

	/**
	 * Cancels only when a resend was started and is not already cancelled; before any resend it
	 * does nothing.
	 */
	public void cancelResend() {
		if (callResend != null && !callResend.isCanceled()) {
			callResend.cancel();
		}
	}

	public void cancelSubmit() {
		if (callNext != null && !callNext.isCanceled()) {
			callNext.cancel();
		}
	}

	/**
	 * The view enters its resend state first, even when the number is then rejected locally. A
	 * null or empty number never reaches the network.
	 */
	public void resendSMS(String phoneNumber) {
		getView().setInResend();

		if (TextUtils.isEmpty(phoneNumber)) {
			getView().setError(new Throwable("手机号不能为空"));
		} else {
			callResend = api.sendSmsMessage(phoneNumber);
			callResend.enqueue(new Callback<BaseResultUpgrade<Void>>() {

				@Override
				public void onResponse(Response<BaseResultUpgrade<Void>> response) {
					if (isViewAttached()) {
						if (response.isSuccess()) {
							// A successful HTTP status can still carry a substitute response; in
							// that case the maintenance screen is shown instead of any result.
							if (NetUtils.isResponseReplace(response)) {
								IntentStarter.showMaintain(context);
							} else {
								// A non-null code in the body marks a business error despite HTTP
								// success, so its throwable is logged and passed to the view; only
								// a null code counts as success.
								if (response.body().getCode() != null) {
									logger.error("错误信息：{}", response.body().throwable());
									getView().setError(response.body().throwable());

								} else {
									getView().setResendSuccess();
								}
							}
						} else {
							// 404 is handled as the service being under maintenance; any other
							// HTTP error is parsed into a throwable for the view.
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
					if (!isViewAttached()) {
						return;
					}

					// Cancelling a call also ends in onFailure; returning here keeps cancelResend
					// from surfacing an error.
					if (callResend.isCanceled()) {
						return;
					}

					// An unresolvable host is reported with the localized connection-error string
					// instead of the raw exception.
					if (t instanceof UnknownHostException) {
						getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
					} else {
						getView().setError(t);
					}
				}
			});
		}
	}

	/**
	 * Rejects an empty code locally. On success the view gets the phone number with the token from
	 * the response data, which is why phoneNumber is final: the callback reads it.
	 */
	public void checkCode(final String phoneNumber, String smsCode) {
		if (TextUtils.isEmpty(smsCode)) {
			getView().setError(new Throwable("验证码不能为空"));
		} else {
			callNext = api.verifySmsCode(phoneNumber, smsCode);
			callNext.enqueue(new Callback<BaseResultUpgrade<SmsVerifyTokenResponse>>() {

				@Override
				public void onResponse(Response<BaseResultUpgrade<SmsVerifyTokenResponse>> response) {
					if (!isViewAttached()) {
						return;
					}

					if (response.isSuccess()) {
						if (response.body().getCode() != null) {
							logger.error("错误信息：{}", response.body().throwable());
							getView().setError(response.body().throwable());
						} else {
							getView().setToken(phoneNumber, response.body().getData().getToken());
						}
					} else {
						if (response.code() == 404) {
							IntentStarter.showMaintain(context);
						} else {
							getView().setError(ErrorUtils.parseThrowable(response));
						}
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (!isViewAttached()) {
						return;
					}

					// Malformed JSON is checked before cancellation, so it opens the maintenance
					// screen even for a cancelled call.
					if (t instanceof MalformedJsonException) {
						IntentStarter.showMaintain(context);
					} else {
						if (callNext.isCanceled()) return;
						if (t instanceof UnknownHostException) {
							getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
						} else {
							getView().setError(t);
						}
					}
				}
			});
		}
	}

	/**
	 * Requests one location fix. The listener builds a Location from longitude and latitude as
	 * strings, province, city, district, street joined directly to street number, and full
	 * address, then hands it to the view only if the view is still attached.
	 */
	public void doGetLocation() {
		BaiduLocationClientManager.getLocationOnce(context, new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				logger.debug("定位类型: {}", location.getLocType());
				logger.debug("经纬度 {}:{}，地址: {}，city: {}", location.getLongitude(), location.getLatitude(), location.getAddrStr(), location.getCity());
				Location loc = new Location(Double.toString(location.getLongitude()),
						Double.toString(location.getLatitude()),
						location.getProvince(),
						location.getCity(),
						location.getDistrict(),
						location.getStreet() + location.getStreetNumber(),
						location.getAddrStr());
				if (isViewAttached()) {
					getView().setGpsLocation(loc);
				}
			}
		});
	}

	/**
	 * Shows progress, then submits the bind request. A null body code hands the response data to
	 * setSuccessByInfo; errors, 404 and malformed JSON are handled as in checkCode.
	 */
	public void memberBind(MemberBindRequest memberBindRequest) {
		getView().setInProgress();

		call = api.registerBind(memberBindRequest);
		call.enqueue(new Callback<BaseResultUpgrade<MemberBindResponse>>() {

			@Override
			public void onResponse(Response<BaseResultUpgrade<MemberBindResponse>> response) {
				if (!isViewAttached()) {
					return;
				}

				if (response.isSuccess()) {
					if (response.body().getCode() != null) {
						logger.error("错误信息：{}", response.body().throwable());
						getView().setError(response.body().throwable());
					} else {
						getView().setSuccessByInfo(response.body().getData());
					}
				} else {
					if (response.code() == 404) {
						IntentStarter.showMaintain(context);
					} else {
						getView().setError(ErrorUtils.parseThrowable(response));
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				if (!isViewAttached()) {
					return;
				}

				if (t instanceof MalformedJsonException) {
					IntentStarter.showMaintain(context);
				} else {
					if (call.isCanceled()) return;
					if (t instanceof UnknownHostException) {
						getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
					} else {
						getView().setError(t);
					}
				}
			}
		});

	}

	/**
	 * Reads an ID card off the main thread. The method string becomes params[0] of the task, and
	 * only the exact value "NFC" reads through NFC with the given intent; anything else reads over
	 * Bluetooth from the paired device address. The view is put into its read-progress state
	 * before the task starts.
	 */
	public void doReadIDCardInfo(final String pairedDevice, String method, final Intent intent, final String id, final Location loc) {
		getView().setIdCardReadInProgress(true);
		new AsyncTask<String, String, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {

				Integer code;
				if (params[0].equals("NFC")) {
					code = readCardAPI.NfcReadCard(intent);
				} else {
					// The device address must be set on the reader before BtReadCard, which uses
					// the default Bluetooth adapter.
					readCardAPI.setmac(pairedDevice);
					code = readCardAPI.BtReadCard(BluetoothAdapter.getDefaultAdapter());
				}
				return code;
			}

			@Override
			protected void onPostExecute(Integer code) {

				// The view may have gone while the card was read.
				if (!isViewAttached()) {
					return;
				}
				// Codes 2, 41, 42 and 43 map to read errors and 90 to success. Any other code
				// is a failed read.
				if (code == 2) {
					getView().setIDCardReadError(new Throwable("接收数据超时！"));
				} else if (code == 41) {
					getView().setIDCardReadError(new Throwable("读卡失败！"));
				} else if (code == 42) {
					getView().setIDCardReadError(new Throwable("没有找到服务器！"));
				} else if (code == 43) {
					getView().setIDCardReadError(new Throwable("服务器忙！"));
				} else if (code == 90) {
					// Validity dates stay null unless Activity() returns exactly 16 characters,
					// which are split into two 8-character halves: first the start date, then the
					// end date.
					String startDate = null, endDate = null;
					String date = readCardAPI.Activity();
					if (date.length() == 16) {
						startDate = date.substring(0, 8);
						endDate = date.substring(8);
					}
					// The record combines the reader's getters from this read with the caller's id
					// and location.
					IdCardCollect info = new IdCardCollect(id,
							readCardAPI.CardNo(),
							readCardAPI.Name(),
							readCardAPI.SexL(),
							readCardAPI.NationL(),
							readCardAPI.Born(),
							null,
							readCardAPI.Address(),
							readCardAPI.Police(),
							startDate,
							endDate,
							loc);
					// The view receives the record before the cloud upload starts. The upload's
					// result never reaches the view, and the reader is released only after all its
					// getters have been read.
					getView().setIDCardReadSuccess(info);
					saveToIdCardCloud(info);
					readCardAPI.release();
				} else {
					getView().setIDCardReadError(new Throwable("读卡失败！"));
				}
			}
		}.execute(method);
	}

	/**
	 * Uploads the card record. Failures are ignored, and a successful body that contains the text
	 * "code" is logged as an error.
	 */
	private void saveToIdCardCloud(IdCardCollect cardInfo) {
		cloudApi.saveCardInfo(cardInfo, new okhttp3.Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(okhttp3.Response response) throws IOException {
				// string() reads and closes the body; the non-success branch closes it explicitly
				// so the connection is released.
				if (response.isSuccessful()) {
					String content = response.body().string();
					if (content != null && content.contains("code")) {
						logger.error("错误信息：{}", content);
					}
				} else {
					response.body().close();
				}
			}
		});
	}
}
