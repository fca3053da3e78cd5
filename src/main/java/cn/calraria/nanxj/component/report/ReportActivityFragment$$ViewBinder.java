/*
 * Connects the report fragment's layout to its fields and click handlers. bind looks up each
 * required view by resource id in the source and casts it into the matching field on the target.
 * It then gives the scan and take-photo rows click listeners that call the fragment's toScanning
 * and onClickTakePhoto. unbind sets the view fields back to null so the fragment stops referring
 * to views that have been destroyed.
 */
package cn.calraria.nanxj.component.report;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

// Generated code from Butter Knife. Do not modify!
public class ReportActivityFragment$$ViewBinder<T extends cn.calraria.nanxj.component.report.ReportActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.et_express_code, "field 'expressCodeEt'");
    target.expressCodeEt = finder.castView(view, R.id.et_express_code, "field 'expressCodeEt'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.et_name, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.et_phonenumber, "field 'phonenumberTxt'");
    target.phonenumberTxt = finder.castView(view, R.id.et_phonenumber, "field 'phonenumberTxt'");
    view = finder.findRequiredView(source, R.id.et_identifycode, "field 'identifyCodeEt'");
    target.identifyCodeEt = finder.castView(view, R.id.et_identifycode, "field 'identifyCodeEt'");
    view = finder.findRequiredView(source, R.id.et_reason, "field 'reasonEt'");
    target.reasonEt = finder.castView(view, R.id.et_reason, "field 'reasonEt'");
    view = finder.findRequiredView(source, R.id.containerPhotos, "field 'containerPhotos'");
    target.containerPhotos = finder.castView(view, R.id.containerPhotos, "field 'containerPhotos'");
    view = finder.findRequiredView(source, R.id.scanningLL, "method 'toScanning'");
    // DebouncingOnClickListener ignores a second tap that arrives right after the first, so one
    // tap cannot launch the scanner twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toScanning();
      }
    });
    view = finder.findRequiredView(source, R.id.imageButtonTakePictureLL, "method 'onClickTakePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickTakePhoto();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners stay on the views and are released along
   * with them.
   */
  @Override public void unbind(T target) {
    target.expressCodeEt = null;
    target.nameEt = null;
    target.phonenumberTxt = null;
    target.identifyCodeEt = null;
    target.reasonEt = null;
    target.containerPhotos = null;
  }
}
