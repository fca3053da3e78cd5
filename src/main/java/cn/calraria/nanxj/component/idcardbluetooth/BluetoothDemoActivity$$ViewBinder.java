/*
 * Wires BluetoothDemoActivity's layout to its fields. bind looks up each required view by id in
 * source, casts it to the field's type and stores it on the target. For the three buttons it also
 * installs a debouncing click listener that calls the activity's handler. unbind clears the same
 * six fields. bind must run after the layout is set, because a missing id fails the lookup.
 */
package cn.calraria.nanxj.component.idcardbluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class BluetoothDemoActivity$$ViewBinder<T extends BluetoothDemoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description text names the field and handler in the error raised when the view is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.buttonBluetoothPaired, "field 'buttonBluetoothPaired' and method 'onClickBluetoothPair'");
    target.buttonBluetoothPaired = finder.castView(view, R.id.buttonBluetoothPaired, "field 'buttonBluetoothPaired'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam casts the clicked view to Button for the handler's first parameter, whereas
        // onClickReadCard below takes no parameter and gets nothing.
        target.onClickBluetoothPair(finder.<Button>castParam(p0, "doClick", 0, "onClickBluetoothPair", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.buttonBluetoothOpened, "field 'buttonBluetoothOpened' and method 'onClickBlutetoothOpen'");
    target.buttonBluetoothOpened = finder.castView(view, R.id.buttonBluetoothOpened, "field 'buttonBluetoothOpened'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickBlutetoothOpen(finder.<Button>castParam(p0, "doClick", 0, "onClickBlutetoothOpen", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.buttonReadInfo, "field 'buttonReadInfo' and method 'onClickReadCard'");
    target.buttonReadInfo = finder.castView(view, R.id.buttonReadInfo, "field 'buttonReadInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickReadCard();
      }
    });
    view = finder.findRequiredView(source, R.id.textViewName, "field 'textViewName'");
    target.textViewName = finder.castView(view, R.id.textViewName, "field 'textViewName'");
    view = finder.findRequiredView(source, R.id.textViewCardNo, "field 'textViewCardNo'");
    target.textViewCardNo = finder.castView(view, R.id.textViewCardNo, "field 'textViewCardNo'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Nulls exactly the six fields bind assigned, and the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.buttonBluetoothPaired = null;
    target.buttonBluetoothOpened = null;
    target.buttonReadInfo = null;
    target.textViewName = null;
    target.textViewCardNo = null;
    target.progressBar = null;
  }
}
