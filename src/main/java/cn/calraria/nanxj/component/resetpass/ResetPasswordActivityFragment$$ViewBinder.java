/*
 * Connects the reset-password fragment to its layout: bind finds the two password fields and the
 * submit button by id and stores them in the target's fields, and makes the button's debounced
 * click call submit(); unbind sets those fields back to null.
 */
package cn.calraria.nanxj.component.resetpass;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class ResetPasswordActivityFragment$$ViewBinder<T extends cn.calraria.nanxj.component.resetpass.ResetPasswordActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.confirmPassword, "field 'confirmPassword'");
    target.confirmPassword = finder.castView(view, R.id.confirmPassword, "field 'confirmPassword'");
    // The button is both stored in a field and given the click listener, so one lookup serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.buttonSubmit, "field 'buttonSubmit' and method 'submit'");
    target.buttonSubmit = finder.castView(view, R.id.buttonSubmit, "field 'buttonSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    // Clearing the fields after teardown stops the fragment from holding views of a destroyed
    // layout.
    target.password = null;
    target.confirmPassword = null;
    target.buttonSubmit = null;
  }
}
