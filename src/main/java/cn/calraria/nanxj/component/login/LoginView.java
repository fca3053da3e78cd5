package cn.calraria.nanxj.component.login;

import cn.calraria.nanxj.base.MvpSimpleFormView;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.LoginResponse;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface LoginView extends MvpView, MvpSimpleFormView {

    /**
     * Stores the result of a successful login.
     *
     * @param loginResponse the login result
     * @return this view, for chaining
     */
    LoginView setData(LoginResponse loginResponse);

    /**
     * Receives the device location, which is sent with the machine info of the next login.
     */
    void setGpsLocation(Location location);

}
