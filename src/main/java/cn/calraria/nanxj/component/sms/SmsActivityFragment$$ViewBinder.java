/*
 * Binds the fragment's six view fields to views in the inflated layout by id and wires two click
 * handlers, and unbind clears the same fields again. For each field bind looks the id up with
 * findRequiredView, casts the view to the field's type, and for the resend and submit views also
 * attaches a listener that calls the fragment's resendSMS or submit.
 */
package cn.calraria.nanxj.component.sms;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class SmsActivityFragment$$ViewBinder<T extends cn.calraria.nanxj.component.sms.SmsActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.editSMSCode, "field 'editSMSCode'");
    target.editSMSCode = finder.castView(view, R.id.editSMSCode, "field 'editSMSCode'");
    view = finder.findRequiredView(source, R.id.buttonResendText, "field 'buttonResendText'");
    target.buttonResendText = finder.castView(view, R.id.buttonResendText, "field 'buttonResendText'");
    view = finder.findRequiredView(source, R.id.buttonResend, "field 'buttonResend' and method 'resendSMS'");
    target.buttonResend = finder.castView(view, R.id.buttonResend, "field 'buttonResend'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been handled, so rapid repeated taps do not all reach resendSMS.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.resendSMS();
      }
    });
    view = finder.findRequiredView(source, R.id.textTimeCount, "field 'textTimeCount'");
    target.textTimeCount = finder.castView(view, R.id.textTimeCount, "field 'textTimeCount'");
    view = finder.findRequiredView(source, R.id.buttonSubmit, "field 'buttonSubmit' and method 'submit'");
    target.buttonSubmit = finder.castView(view, R.id.buttonSubmit, "field 'buttonSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.submit();
      }
    });
  }

  /**
   * Nulls every field that bind set, so the fragment holds no views once its view is gone; the
   * click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.phoneNumber = null;
    target.editSMSCode = null;
    target.buttonResendText = null;
    target.buttonResend = null;
    target.textTimeCount = null;
    target.buttonSubmit = null;
  }
}
