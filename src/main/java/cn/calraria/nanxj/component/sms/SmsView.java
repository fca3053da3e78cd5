/*
 * Adds the resend callbacks and the token result to the form view callbacks the fragment
 * implements.
 */
package cn.calraria.nanxj.component.sms;

import cn.calraria.nanxj.base.MvpSimpleFormView;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface SmsView extends MvpView, MvpSimpleFormView {

    void setInResend();

    void setResendSuccess();

    void setToken(String phoneNumber, String token);
}
