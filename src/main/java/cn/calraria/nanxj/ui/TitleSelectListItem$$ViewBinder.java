/*
 * Fills and clears the three view fields of a TitleSelectListItem. bind finds linearLayout,
 * imageViewSelect and textViewTitle by id in the source, casts each to its field type and treats a
 * missing id as an error; unbind nulls all three. setTitle, setChecked and setUnChecked
 * dereference these fields, so they may only run between bind and unbind.
 */
package cn.calraria.nanxj.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.calraria.nanxj.R;

public class TitleSelectListItem$$ViewBinder<T extends TitleSelectListItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.linearLayout, "field 'linearLayout'");
    view = finder.findRequiredView(source, R.id.imageViewSelect, "field 'imageViewSelect'");
    target.imageViewSelect = finder.castView(view, R.id.imageViewSelect, "field 'imageViewSelect'");
    view = finder.findRequiredView(source, R.id.textViewTitle, "field 'textViewTitle'");
    target.textViewTitle = finder.castView(view, R.id.textViewTitle, "field 'textViewTitle'");
  }

  @Override public void unbind(T target) {
    target.linearLayout = null;
    target.imageViewSelect = null;
    target.textViewTitle = null;
  }
}
