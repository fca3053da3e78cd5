/*
 * Adds to the shared form callbacks: location delivery, progress text, and adding or removing
 * photos by index.
 */
package cn.calraria.nanxj.component.report;

import cn.calraria.nanxj.base.MvpSimpleFormView;
import cn.calraria.nanxj.model.api.Location;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ReportView extends MvpView, MvpSimpleFormView {

    void setGpsLocation(Location loc);

    void setProgressTip(String message);

    void addPhoto(String photo);

    void removePhoto(int index);
}
