/*
 * Connects FirstActivity's four @Bind fields to their views in the activity layout: bind looks
 * each one up by id and casts it to the field's type, and unbind sets the same four fields back to
 * null.
 */
package cn.calraria.nanxj.component.first;

import android.view.View;

import butterknife.ButterKnife;

import cn.calraria.nanxj.R;

public class FirstActivity$$ViewBinder<T extends FirstActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call fails with the given field description if the id is absent from
     * source, so every one of these ids must exist in the layout.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.topLinear, "field 'topLinear'");
        target.topLinear = finder.castView(view, R.id.topLinear, "field 'topLinear'");
        view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = finder.castView(view, R.id.container, "field 'container'");
        view = finder.findRequiredView(source, R.id.tvAppVersion, "field 'tvAppVersion'");
        target.tvAppVersion = finder.castView(view, R.id.tvAppVersion, "field 'tvAppVersion'");
    }

    @Override public void unbind(T target) {
        target.topLinear = null;
        target.tabLayout = null;
        target.container = null;
        target.tvAppVersion = null;
    }
}
