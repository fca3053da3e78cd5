/*
 * Declares what the express presenter and activity call on the screen, on top of the simple form
 * contract: photo list changes, the location result, ID-card read progress, success and error, and
 * upload progress text.
 */
package cn.calraria.nanxj.component.express;

import cn.calraria.nanxj.base.MvpSimpleFormView;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.idcardapi.IdCard;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ExpressView extends MvpView, MvpSimpleFormView {

    /**
     * 增加一张邮件照片
     * @param fileName 相片名称
     */
    void addPhoto(String fileName);

    /**
     * 移除一张邮件照片
     * @param index 相片位置
     */
    void removePhoto(int index);

    void setGpsLocation(Location loc);

    void setIDCardReadError(Throwable ex);

    void setIDCardReadSuccess(IdCard cardInfo);

    /**
     * The shown presenter only calls this with true, when a card read starts.
     */
    void setIdCardReadInProgress(boolean inProgress);

    void setProgressTip(String tip);
}
