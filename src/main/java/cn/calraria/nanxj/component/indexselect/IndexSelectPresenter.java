/*
 * Loads the child cities of a parent id through NanxjAPI and gives them, sorted with
 * PinyinComparator, to the attached IndexSelectView. Retrofit answers asynchronously, so each
 * callback first checks that the view is still attached and otherwise does nothing. A body whose
 * code is null counts as success. A non-null code, another HTTP error or a network failure goes to
 * showError. An HTTP 404 or malformed JSON opens the maintenance screen through IntentStarter
 * instead.
 */
package cn.calraria.nanxj.component.indexselect;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.City;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;

import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Callback;
import retrofit2.Response;

public class IndexSelectPresenter  extends MvpBasePresenter<IndexSelectView> {

    private static final Logger logger = LoggerFactory.getLogger(IndexSelectPresenter.class);

    private Context context;

    private NanxjAPI api;

    public IndexSelectPresenter(Context context) {
        api = NanxjAPIHolder.getApi();
        // Keeps only the application context, so the presenter holds no reference to the activity
        // that created it.
        this.context = context.getApplicationContext();
    }

    public void loadCitys(final String parentId,final boolean pullToRefresh){
        // enqueue returns at once, and the outcome arrives later in onResponse or onFailure.
        api.getCityList(parentId,null,100000).enqueue(new Callback<BaseResultUpgrade<List<City>>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<List<City>>> response) {
                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        // A null code marks success here; any other value means the server
                        // reported an error inside a normal response.
                        if (response.body().getCode() == null) {
                            List<City> list = response.body().getData();
                            // Sorts the returned list in place; setData must come before
                            // showContent so the content is filled when it appears.
                            Collections.sort(list,new PinyinComparator());
                            getView().setData(list);
                            getView().showContent();
                        } else {
                            logger.error("错误信息：{}", response.body().throwable());
                            // pullToRefresh is passed through unchanged on every error path, which
                            // lets the view choose how to show the failure.
                            getView().showError(response.body().throwable(),pullToRefresh);
                        }
                    } else {
                        if (response.code() == 404) {
                            // A 404 opens the maintenance screen instead of the error state, and
                            // the view is left as it was.
                            IntentStarter.showMaintain(context);
                        } else {
                            // an unsuccessful response carries no parsed body
                            getView().showError(new Throwable(response.message()),pullToRefresh);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isViewAttached()) {
                    if (t instanceof MalformedJsonException) {
                        // Unparseable JSON is treated like the 404 case and opens the maintenance
                        // screen.
                        IntentStarter.showMaintain(context);
                    } else if (t instanceof UnknownHostException) {
                        // An unknown host replaces the raw exception with the app's
                        // network-connection error string.
                        getView().showError(new Throwable(context.getString(R.string.msg_net_connect_error)),pullToRefresh);
                    } else {
                        getView().showError(t,pullToRefresh);
                    }
                }
            }
        });
    }
}
