/*
 * Connects LoginFragment's fields and handlers to the inflated layout. bind looks up each required
 * view by id, casts it into the matching field, and attaches listeners that forward taps on the
 * login button and the retrieve-password text, and checked changes on the toggle, to the
 * fragment's methods. unbind clears the four view fields but leaves the listeners on the views.
 * bind must run after the layout exists, because findRequiredView fails when an id is missing.
 */
package cn.calraria.nanxj.component.login;

import android.view.View;

import butterknife.ButterKnife;

import cn.calraria.nanxj.R;

// Generated code from Butter Knife. Do not modify!
public class LoginFragment$$ViewBinder<T extends cn.calraria.nanxj.component.login.LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonLogin, "field 'buttonLogin' and method 'onClickLogin'");
    target.buttonLogin = finder.castView(view, R.id.buttonLogin, "field 'buttonLogin'");
    // DebouncingOnClickListener drops a click that arrives before the main thread has finished
    // handling the previous one, so a quick double tap calls onClickLogin once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClickLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.textRetrivePassword, "field 'textRetrivePassword' and method 'forgetPassword'");
    target.textRetrivePassword = finder.castView(view, R.id.textRetrivePassword, "field 'textRetrivePassword'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.forgetPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.editTextPassword, "field 'editTextPassword'");
    target.editTextPassword = finder.castView(view, R.id.editTextPassword, "field 'editTextPassword'");
    view = finder.findRequiredView(source, R.id.editTextPhoneNumber, "field 'editTextPhoneNumber'");
    target.editTextPhoneNumber = finder.castView(view, R.id.editTextPhoneNumber, "field 'editTextPhoneNumber'");
    // The toggle gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.toggleButton, "method 'onPasswordViewChanged'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          // castParam checks that the CompoundButton argument is a ToggleButton before the call;
          // the method names and indexes are used only in its error message.
          target.onPasswordViewChanged(
            finder.<android.widget.ToggleButton>castParam(p0, "onCheckedChanged", 0, "onPasswordViewChanged", 0)
          );
        }
      });
  }

  @Override public void unbind(T target) {
    target.buttonLogin = null;
    target.textRetrivePassword = null;
    target.editTextPassword = null;
    target.editTextPhoneNumber = null;
  }
}
