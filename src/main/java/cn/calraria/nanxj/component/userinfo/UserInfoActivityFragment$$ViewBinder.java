/*
 * Binds the user-info fragment's four text views and its company click handler to the inflated
 * layout, and clears those fields again on unbind. bind looks up each view by id as required and
 * casts it into the matching field on the target. It also attaches a debouncing listener that
 * calls changeCompany to both the company text and the company row.
 */
package cn.calraria.nanxj.component.userinfo;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class UserInfoActivityFragment$$ViewBinder<T extends UserInfoActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewName, "field 'textViewName'");
    target.textViewName = finder.castView(view, R.id.textViewName, "field 'textViewName'");
    view = finder.findRequiredView(source, R.id.textViewIdentifyCode, "field 'textViewIdentifyCode'");
    target.textViewIdentifyCode = finder.castView(view, R.id.textViewIdentifyCode, "field 'textViewIdentifyCode'");
    // The company text view is stored in a field and also given a click listener, so its lookup
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.textViewCompany, "field 'textViewCompany' and method 'changeCompany'");
    target.textViewCompany = finder.castView(view, R.id.textViewCompany, "field 'textViewCompany'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeCompany();
      }
    });
    view = finder.findRequiredView(source, R.id.textViewPhoneNumber, "field 'textViewPhoneNumber'");
    target.textViewPhoneNumber = finder.castView(view, R.id.textViewPhoneNumber, "field 'textViewPhoneNumber'");
    // The company row only gets a listener and is never stored, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.companyLinear, "method 'changeCompany'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeCompany();
      }
    });
  }

  @Override public void unbind(T target) {
    target.textViewName = null;
    target.textViewIdentifyCode = null;
    target.textViewCompany = null;
    target.textViewPhoneNumber = null;
  }
}
