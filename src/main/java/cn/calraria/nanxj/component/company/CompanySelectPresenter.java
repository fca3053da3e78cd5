/*
 * Loads the company list and the division list for a selection screen through the shared API
 * client and passes each result to the attached view. Each load enqueues a Retrofit call whose
 * callback first checks that the view is still attached. It then handles three cases: an HTTP
 * success whose body carries a non-null code is a business error; an HTTP error either opens the
 * maintenance screen on 404 or becomes a parsed throwable; a transport failure is mapped by
 * exception type. The two loads are independent and can be called in either order.
 */
package cn.calraria.nanxj.component.company;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.Company;
import cn.calraria.nanxj.model.api.Division;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;

import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Callback;
import retrofit2.Response;

public class CompanySelectPresenter extends MvpBasePresenter<CompanySelectView> {
    private static final Logger logger = LoggerFactory.getLogger(CompanySelectPresenter.class);

    private NanxjAPI api = NanxjAPIHolder.getApi();

    private Context context;

    public CompanySelectPresenter(Context context) {
        // Only the application context is kept, so pending callbacks do not hold the Activity; it
        // is still enough for showMaintain and getString.
        this.context = context.getApplicationContext();
    }

    /**
     * 查询单位列表。
     *
     * @param dcode
     * @param pullToRefresh 是否刷新。
     */
    public void loadCompanys(final String dcode, String keyword, final boolean pullToRefresh) {

        // The callback runs after the request finishes, when the view may already be gone, so
        // every branch below is guarded by isViewAttached.
        api.getCompanysList(dcode, keyword, null, 100000).enqueue(new Callback<BaseResultUpgrade<List<Company>>>() {

            @Override
            public void onResponse(Response<BaseResultUpgrade<List<Company>>> response) {

                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        // A null code marks a good payload; with a non-null code the HTTP call
                        // succeeded but the server refused the query, and body.throwable() carries
                        // its message.
                        if (response.body().getCode() != null) { // 非正确的数据返回，错误
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().showError(response.body().throwable(), pullToRefresh);
                            return;
                        } else {
                            // setData comes before showContent, so the view already holds the list
                            // when it switches from loading to content.
                            getView().setData(response.body().getData());
                            getView().showContent();
                        }
                    } else {
                        // A 404 is not shown as an error: the maintenance screen opens instead and
                        // the view is not told anything, so it keeps its current state.
                        if (response.code() == 404)
                            IntentStarter.showMaintain(context);
                        else
                            getView().showError(ErrorUtils.parseThrowable(response), pullToRefresh);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                if (isViewAttached()) {
                    // A Gson MalformedJsonException means the reply could not be parsed as the
                    // expected JSON; it is handled like a 404.
                    if (t instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(context);
                    } else if (t instanceof UnknownHostException) {
                        // A failed host lookup is replaced by a localized connection message
                        // instead of the raw exception text.
                        getView().showError(new Throwable(context.getString(R.string.msg_net_connect_error)), pullToRefresh);
                    } else {
                        getView().showError(t, pullToRefresh);
                    }
                }
            }
        });
    }

    public void loadDivisions(String keyword, final boolean pullToRefresh) {

        // Same flow as loadCompanys, except that success goes to setDivisionData and showContent
        // is not called here.
        api.getDivisionList(keyword, null, 100000).enqueue(new Callback<BaseResultUpgrade<List<Division>>>() {

            @Override
            public void onResponse(Response<BaseResultUpgrade<List<Division>>> response) {

                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        if (response.body().getCode() != null) { // 非正确的数据返回，错误
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().showError(response.body().throwable(), pullToRefresh);
                            return;
                        } else {
                            getView().setDivisionData(response.body().getData());
                        }
                    } else {
                        if (response.code() == 404)
                            IntentStarter.showMaintain(context);
                        else
                            getView().showError(ErrorUtils.parseThrowable(response), pullToRefresh);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                if (isViewAttached()) {
                    if (t instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(context);
                    } else if (t instanceof UnknownHostException) {
                        getView().showError(new Throwable(context.getString(R.string.msg_net_connect_error)), pullToRefresh);
                    } else {
                        getView().showError(t, pullToRefresh);
                    }
                }
            }
        });
    }
}
