/*
 * Binds the register fragment's fourteen view fields to views looked up by resource id in the
 * given source, and attaches click handlers that call the fragment's methods. bind handles each
 * view in the same order: look it up as required, cast it into the target field, then attach a
 * DebouncingOnClickListener for the five views that have a handler. The company image and the
 * company text both route to onSelectCompany. unbind nulls the same fourteen fields, so fields are
 * only usable between bind and unbind.
 */
package cn.calraria.nanxj.component.register;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class RegisterActivityFragment$$ViewBinder<T extends RegisterActivityFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for every lookup. findRequiredView fails with the quoted description
   * if the id is missing from the layout. castView reports the field name if the view is not of
   * the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonNext, "field 'buttonNext' and method 'submit'");
    target.buttonNext = finder.castView(view, R.id.buttonNext, "field 'buttonNext'");
    // A debouncing listener ignores a click while another debouncing click is still being handled
    // in the same frame, so a double tap on Next calls submit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.editChineseName, "field 'editChineseName'");
    target.editChineseName = finder.castView(view, R.id.editChineseName, "field 'editChineseName'");
    view = finder.findRequiredView(source, R.id.editIdentifyCode, "field 'editIdentifyCode'");
    target.editIdentifyCode = finder.castView(view, R.id.editIdentifyCode, "field 'editIdentifyCode'");
    view = finder.findRequiredView(source, R.id.editPassword, "field 'editPassword'");
    target.editPassword = finder.castView(view, R.id.editPassword, "field 'editPassword'");
    view = finder.findRequiredView(source, R.id.editBirthday, "field 'editBirthday'");
    target.editBirthday = finder.castView(view, R.id.editBirthday, "field 'editBirthday'");
    view = finder.findRequiredView(source, R.id.buttonResend, "field 'buttonResend' and method 'resendSMS'");
    target.buttonResend = finder.castView(view, R.id.buttonResend, "field 'buttonResend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.resendSMS();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonResendText, "field 'buttonResendText'");
    target.buttonResendText = finder.castView(view, R.id.buttonResendText, "field 'buttonResendText'");
    view = finder.findRequiredView(source, R.id.editSMSCode, "field 'editSMSCode'");
    target.editSMSCode = finder.castView(view, R.id.editSMSCode, "field 'editSMSCode'");
    view = finder.findRequiredView(source, R.id.textTimeCount, "field 'textTimeCount'");
    target.textTimeCount = finder.castView(view, R.id.textTimeCount, "field 'textTimeCount'");
    view = finder.findRequiredView(source, R.id.imageViewSelectCompany, "field 'imageViewSelectCompany' and method 'onSelectCompany'");
    target.imageViewSelectCompany = finder.castView(view, R.id.imageViewSelectCompany, "field 'imageViewSelectCompany'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSelectCompany();
      }
    });
    // This is the second view wired to onSelectCompany, so tapping either the icon or the label
    // opens the same company picker.
    view = finder.findRequiredView(source, R.id.textViewCompany, "field 'textViewCompany' and method 'onSelectCompany'");
    target.textViewCompany = finder.castView(view, R.id.textViewCompany, "field 'textViewCompany'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSelectCompany();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBarBluetooth, "field 'progressBarBluetooth'");
    target.progressBarBluetooth = finder.castView(view, R.id.progressBarBluetooth, "field 'progressBarBluetooth'");
    view = finder.findRequiredView(source, R.id.bluetoothReadInfo, "field 'bluetoothReadInfo' and method 'onClickReadCard'");
    target.bluetoothReadInfo = finder.castView(view, R.id.bluetoothReadInfo, "field 'bluetoothReadInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickReadCard();
      }
    });
  }

  /**
   * Only the field references are cleared. The click listeners stay on the views, which are
   * dropped along with the fragment's view hierarchy.
   */
  @Override public void unbind(T target) {
    target.buttonNext = null;
    target.phoneNumber = null;
    target.editChineseName = null;
    target.editIdentifyCode = null;
    target.editPassword = null;
    target.editBirthday = null;
    target.buttonResend = null;
    target.buttonResendText = null;
    target.editSMSCode = null;
    target.textTimeCount = null;
    target.imageViewSelectCompany = null;
    target.textViewCompany = null;
    target.progressBarBluetooth = null;
    target.bluetoothReadInfo = null;
  }
}
