/*
 * Screen contract that the registration presenter calls back into: SMS resend and verification
 * results, the member-bind outcome, the location fix, and ID-card read progress, success and
 * error, on top of the shared form-view states.
 */
package cn.calraria.nanxj.component.register;

import cn.calraria.nanxj.base.MvpSimpleFormView;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.MemberBindResponse;
import cn.calraria.nanxj.model.idcardapi.IdCard;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface RegisterView extends MvpView, MvpSimpleFormView {

	void setToken(String telNumber, String token);

	void setResendSuccess();

	void setInResend();

	void setSuccessByInfo(MemberBindResponse info);

	void setIdCardReadInProgress(boolean bshow);

	void setGpsLocation(Location location);

	void setIDCardReadSuccess(IdCard info);

	void setIDCardReadError(Throwable e);
}
