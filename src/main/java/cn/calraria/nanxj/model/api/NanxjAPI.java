/*
 * Retrofit interface for the server's upgradeapi endpoints. Each method returns a Call whose
 * payload is wrapped in BaseResultUpgrade, with Void where only the wrapper is read.
 * NanxjAPIHolder builds the implementation through ServiceGenerator. A request is sent only when
 * the caller executes or enqueues the returned Call. The relative paths resolve against the base
 * URL that the generator configures.
 */
package cn.calraria.nanxj.model.api;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NanxjAPI {

    @POST("upgradeapi/users/login")
    Call<BaseResultUpgrade<LoginResponse>> login(@Body LoginRequest loginInfo);

    @POST("upgradeapi/users/password")
    Call<BaseResultUpgrade<Void>> changePassword(@Body ChangePasswordRequest changePasswordRequest);

    @POST("upgradeapi/users/resetpasswd")
    Call<BaseResultUpgrade<Void>> resetPasswd(@Body ResetPassword resetPassword);

    @POST("upgradeapi/smss")
    Call<BaseResultUpgrade<SmsVerifyTokenResponse>> verifySmsCode(@Query("p") String phone, @Query("v") String verifyCode);

    @POST("upgradeapi/smss")
    Call<BaseResultUpgrade<Void>> sendSmsMessage(@Query("p") String phone);

    /**
     * 注册sip立即绑定
     */
    @POST("upgradeapi/users/bind")
    Call<BaseResultUpgrade<MemberBindResponse>> registerBind(@Body MemberBindRequest binderInfo);

    /**
     * 获取用户基本信息
     */
    @GET("upgradeapi/users/profile")
    Call<BaseResultUpgrade<MemberProfileResponse>> getMemberProfile();

    /**
     * 解除绑定
     */
    @POST("upgradeapi/users/unbind")
    Call<BaseResultUpgrade<Void>> unbind(@Body UserUnbindRequest request);

    @POST("upgradeapi/users/profile")
    Call<BaseResultUpgrade<Void>> saveMemberProfile(@Body MemberProfile memberProfile);


    /**
     * 检查更新
     */
    @POST("upgradeapi/apps/update/{appname}")
    Call<BaseResultUpgrade<AppUpdateInfoResponse>> checkUpdate(@Path("appname") String appCode, @Body
            AppUpdateInfoRequest appUpdateInfo);

    @POST("upgradeapi/expresses")
    Call<BaseResultUpgrade<Void>> collect(@Body CollectRequest expressInfo);

    /**
     * The express number is URL-encoded into the path segment.
     */
    @GET("upgradeapi/expresses/check/{expressNumber}")
    Call<BaseResultUpgrade<ExpressCheckResponse>> check(@Path("expressNumber") String expressNumber);

    /**
     * The part name closes its own quote and appends a filename, so the part header reads
     * name="photo"; filename="image.png". The string passed as the first argument goes to the
     * uploadType query parameter.
     */
    @Multipart
    @POST("upgradeapi/uploads")
    Call<BaseResultUpgrade<UploadFileResponse>> upload(@Query("uploadType") String expressNumber, @Part("photo\"; " +
            "filename=\"image.png") RequestBody body);

    //统计接口
    @GET("upgradeapi/expresses/stat/{statType}")
    Call<BaseResultUpgrade<UploadStatResponse>> getCollectStat(@Path("statType") Integer statType);


    @POST("upgradeapi/reports")
    Call<BaseResultUpgrade<Void>> report(@Body ReportRequest reportInfo);

    /**
     * name and identifyCode are sent as query parameters. A null value leaves that parameter out.
     */
    @GET("upgradeapi/blacklists/search")
    Call<BaseResultUpgrade<BlacklistSearchReponse>> blacklist(@Query("name") String name, @Query("identifyCode")
    String idCode);

    /**
     * 获取支持城市列表
     *
     * @param cityName    城市名称
     * @param pageno      页号
     * @param pagePerSize 页大小
     */
    @GET("upgradeapi/citys")
    Call<BaseResultUpgrade<List<City>>> getCityList(@Query("q") String cityName, @Query("page") Integer pageno,
                                                    @Query("per_page") Integer pagePerSize);

    /**
     * 获取支持区镇列表
     *
     * @param districtName    区镇名称
     * @param pageno      页号
     * @param pagePerSize 页大小
     */
    @GET("upgradeapi/divisions")
    Call<BaseResultUpgrade<List<Division>>> getDivisionList(@Query("q") String districtName, @Query("page") Integer pageno,
                                                    @Query
            ("per_page") Integer pagePerSize);
    /**
     * 获取支持快递列表
     *
     * @param belongTo    所属区划代码
     * @param cityName    城市名称
     * @param pageno      页号
     * @param pagePerSize 页大小
     */
    @GET("upgradeapi/branches")
    Call<BaseResultUpgrade<List<Company>>> getCompanysList(@Query("dcode") String belongTo, @Query("q") String cityName, @Query("page") Integer pageno,
                                                    @Query("per_page") Integer pagePerSize);
}
