/*
 * Callbacks the collect-list presenter uses to update its screen: the upload count, a location
 * fix, progress text during uploads, and the empty-queue case. setInProgress, setSuccess and
 * setError, which the presenter also calls, come from the extended interfaces.
 */
package cn.calraria.nanxj.component.collectlist;

import cn.calraria.nanxj.base.MvpSimpleFormView;
import cn.calraria.nanxj.model.api.Location;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface CollectListView extends MvpView, MvpSimpleFormView {

    public void setCount(Integer count);

    public void setGpsLocation(Location loc);

    /**
     * 上传邮寄采集信息时，报告进度
     * @param message
     */
    public void setProgressTip(String message);

    public void setNothingUpload();
}
