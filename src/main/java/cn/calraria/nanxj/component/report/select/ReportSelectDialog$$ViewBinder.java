/*
 * Wires the report-select dialog's two buttons to its handlers: bind looks each one up by id in
 * the source and attaches a debouncing click listener that calls call() or report() on the target.
 */
package cn.calraria.nanxj.component.report.select;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class ReportSelectDialog$$ViewBinder<T extends cn.calraria.nanxj.component.report.select.ReportSelectDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout, and the description string
    // names the member in that error.
    view = finder.findRequiredView(source, R.id.txt_call, "method 'call'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.call();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_report, "method 'report'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.report();
      }
    });
  }

  /**
   * Left empty because no view fields are stored on the target, so there is nothing to clear.
   */
  @Override public void unbind(T target) {
  }
}
