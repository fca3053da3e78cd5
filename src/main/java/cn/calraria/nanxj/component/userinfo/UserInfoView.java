/*
 * Marks the user-info screen as a Mosby view using the simple form callbacks.
 */
package cn.calraria.nanxj.component.userinfo;

import cn.calraria.nanxj.base.MvpSimpleFormView;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface UserInfoView extends MvpView, MvpSimpleFormView {
}
