/*
 * Marks the reset-password screen as a Mosby view with the simple form callbacks that the
 * presenter and view state call.
 */
package cn.calraria.nanxj.component.resetpass;

import cn.calraria.nanxj.base.MvpSimpleFormView;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ResetPasswordView extends MvpView,MvpSimpleFormView {
}
