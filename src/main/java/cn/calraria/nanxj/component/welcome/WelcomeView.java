/*
 * Callbacks the welcome presenter uses to send startup to the index screen, the guide, or an error
 * dialog.
 */
package cn.calraria.nanxj.component.welcome;

import cn.calraria.nanxj.model.api.MemberProfileResponse;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface WelcomeView extends MvpView {
    void showSuccess(MemberProfileResponse body);

    void showGuide();

    void setError(Throwable e);

    void reset();
}
