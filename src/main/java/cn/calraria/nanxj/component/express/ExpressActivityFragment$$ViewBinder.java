/*
 * Connects the express fragment's layout to its fields and click handlers. bind looks up each
 * required view by id in source and casts it into the matching target field. For the clickable
 * views it attaches debouncing listeners that forward to the fragment's handler methods. unbind
 * nulls the same fields again. bind must run after the layout is inflated and before any bound
 * field is read, and unbind undoes it when the view hierarchy goes away.
 */
package cn.calraria.nanxj.component.express;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

/**
 * T is ExpressActivityFragment or a subclass, so the package-visible fields and public handler
 * methods it assigns are reachable directly on target.
 */
public class ExpressActivityFragment$$ViewBinder<T extends ExpressActivityFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the field or method that needed the view, so a missing id fails
   * with a message pointing at that member. The single view variable is reused for every lookup,
   * and each listener is attached before view is reassigned.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expressCode, "field 'expressCode'");
    target.expressCode = finder.castView(view, R.id.expressCode, "field 'expressCode'");
    view = finder.findRequiredView(source, R.id.textViewLocation, "field 'textViewLocation'");
    target.textViewLocation = finder.castView(view, R.id.textViewLocation, "field 'textViewLocation'");
    view = finder.findRequiredView(source, R.id.containerPhotos, "field 'containerPhotos'");
    target.containerPhotos = finder.castView(view, R.id.containerPhotos, "field 'containerPhotos'");
    view = finder.findRequiredView(source, R.id.expresserName, "field 'expresserName'");
    target.expresserName = finder.castView(view, R.id.expresserName, "field 'expresserName'");
    view = finder.findRequiredView(source, R.id.expresserNation, "field 'expresserNation'");
    target.expresserNation = finder.castView(view, R.id.expresserNation, "field 'expresserNation'");
    view = finder.findRequiredView(source, R.id.expresserId, "field 'expresserId'");
    target.expresserId = finder.castView(view, R.id.expresserId, "field 'expresserId'");
    view = finder.findRequiredView(source, R.id.expresserPhone, "field 'expresserPhone'");
    target.expresserPhone = finder.castView(view, R.id.expresserPhone, "field 'expresserPhone'");
    view = finder.findRequiredView(source, R.id.progressBarBluetooth, "field 'progressBarBluetooth'");
    target.progressBarBluetooth = finder.castView(view, R.id.progressBarBluetooth, "field 'progressBarBluetooth'");
    view = finder.findRequiredView(source, R.id.bluetoothReadInfo, "field 'bluetoothReadInfo'");
    target.bluetoothReadInfo = finder.castView(view, R.id.bluetoothReadInfo, "field 'bluetoothReadInfo'");
    // receiverCity is both a bound field and a click target, so one lookup serves both the cast
    // and the listener, and its description names both members.
    view = finder.findRequiredView(source, R.id.receiverCity, "field 'receiverCity' and method 'onClickSelectCity'");
    target.receiverCity = finder.castView(view, R.id.receiverCity, "field 'receiverCity'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double tap calls onClickSelectCity once rather than opening the city picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSelectCity();
      }
    });
    view = finder.findRequiredView(source, R.id.receiverPhone, "field 'receiverPhone'");
    target.receiverPhone = finder.castView(view, R.id.receiverPhone, "field 'receiverPhone'");
    // The views from here on are used only as click targets (scanning, card reading, location,
    // photo) and are stored in no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.scanningLL, "method 'toScanning'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toScanning();
      }
    });
    view = finder.findRequiredView(source, R.id.bluetoothReadInfoLL, "method 'onClickReadCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReadCard();
      }
    });
    view = finder.findRequiredView(source, R.id.imageButtonLocationLL, "method 'onClickLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLocation();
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
   * Clears exactly the eleven fields that bind assigned, so the fragment keeps no reference to a
   * destroyed view hierarchy. The click listeners stay on the views themselves and go away with
   * them.
   */
  @Override public void unbind(T target) {
    target.expressCode = null;
    target.textViewLocation = null;
    target.containerPhotos = null;
    target.expresserName = null;
    target.expresserNation = null;
    target.expresserId = null;
    target.expresserPhone = null;
    target.progressBarBluetooth = null;
    target.bluetoothReadInfo = null;
    target.receiverCity = null;
    target.receiverPhone = null;
  }
}
