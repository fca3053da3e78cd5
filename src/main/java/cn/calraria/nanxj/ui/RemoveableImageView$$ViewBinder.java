/*
 * Fills and clears the two ImageView fields of a RemoveableImageView. bind looks up each view by
 * id in the source and casts it, treating a missing id as an error. unbind sets both fields back
 * to null, so the view must not touch them afterwards.
 */
package cn.calraria.nanxj.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.calraria.nanxj.R;

public class RemoveableImageView$$ViewBinder<T extends RemoveableImageView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageViewContent, "field 'imageViewContent'");
    target.imageViewContent = finder.castView(view, R.id.imageViewContent, "field 'imageViewContent'");
    view = finder.findRequiredView(source, R.id.imageViewClose, "field 'imageViewClose'");
    target.imageViewClose = finder.castView(view, R.id.imageViewClose, "field 'imageViewClose'");
  }

  @Override public void unbind(T target) {
    target.imageViewContent = null;
    target.imageViewClose = null;
  }
}
