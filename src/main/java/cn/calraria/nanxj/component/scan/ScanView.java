/*
 * Combines the Mosby view contract with the simple form callbacks the scan fragment implements.
 */
package cn.calraria.nanxj.component.scan;

import cn.calraria.nanxj.base.MvpSimpleFormView;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ScanView extends MvpView, MvpSimpleFormView {

}
