/*
 * Combines Mosby's view marker with the simple form callbacks the fragment implements.
 */
package cn.calraria.nanxj.component.changepass;

import cn.calraria.nanxj.base.MvpSimpleFormView;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ChangePasswordView extends MvpView, MvpSimpleFormView {
}
