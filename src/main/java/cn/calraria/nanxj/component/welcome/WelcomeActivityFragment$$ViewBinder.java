/*
 * Wires the welcome fragment's loading indicator and beta label to the views with ids
 * avloadingIndicatorView and textViewAppBeta. bind looks up each required view in source and casts
 * it into the target field, and unbind clears both fields so the fragment keeps no stale views.
 */
package cn.calraria.nanxj.component.welcome;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.calraria.nanxj.R;

import com.wang.avi.AVLoadingIndicatorView;

public class WelcomeActivityFragment$$ViewBinder<T extends cn.calraria.nanxj.component.welcome.WelcomeActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avloadingIndicatorView, "field 'avloadingIndicatorView'");
    target.avloadingIndicatorView = finder.castView(view, R.id.avloadingIndicatorView, "field 'avloadingIndicatorView'");
    view = finder.findRequiredView(source, R.id.textViewAppBeta, "field 'textViewAppBeta'");
    target.textViewAppBeta = finder.castView(view, R.id.textViewAppBeta, "field 'textViewAppBeta'");
  }

  @Override public void unbind(T target) {
    target.avloadingIndicatorView = null;
    target.textViewAppBeta = null;
  }
}
