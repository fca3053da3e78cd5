/*
 * Copies the fragment's three password fields and its submit button out of the inflated layout
 * into the target's fields, and routes button clicks to submit() through a debouncing listener.
 * unbind() clears the same four references, so the fragment no longer holds those views once
 * unbound.
 */
package cn.calraria.nanxj.component.changepass;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class ChangePasswordActivityFragment$$ViewBinder<T extends ChangePasswordActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // every bound id must exist in the layout.
    view = finder.findRequiredView(source, R.id.oldPass, "field 'oldPass'");
    target.oldPass = finder.castView(view, R.id.oldPass, "field 'oldPass'");
    view = finder.findRequiredView(source, R.id.newPass, "field 'newPass'");
    target.newPass = finder.castView(view, R.id.newPass, "field 'newPass'");
    view = finder.findRequiredView(source, R.id.confirmPass, "field 'confirmPass'");
    target.confirmPass = finder.castView(view, R.id.confirmPass, "field 'confirmPass'");
    view = finder.findRequiredView(source, R.id.button, "field 'button' and method 'submit'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.oldPass = null;
    target.newPass = null;
    target.confirmPass = null;
    target.button = null;
  }
}
