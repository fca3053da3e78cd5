/*
 * Connects the collect-list fragment to the views in its inflated layout. `bind` looks up each
 * required view by id in `source` through the `Finder`. For views the fragment keeps, it casts the
 * view into the matching fragment field. For clickable ids it attaches a
 * `DebouncingOnClickListener` that calls a fragment method. Several ids share one handler: four
 * lead to `showPersonInfo`, and two each to `logout`, `unbind`, `menuButton`, `changePassword` and
 * `checkExpressNumber`. `unbind` clears only the stored field references, and it pairs with `bind`
 * once the fragment's view is gone.
 */
package cn.calraria.nanxj.component.collectlist;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

/**
 * The bound `T extends CollectListActivityFragment` lets the binder assign the fragment's fields
 * directly, which works because those fields are package-visible and in the same package.
 */
public class CollectListActivityFragment$$ViewBinder<T extends CollectListActivityFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each `findRequiredView` call fails when the id is absent from `source` and puts the quoted
   * description in its error. A layout missing any of these ids therefore breaks binding as a
   * whole, not just one field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener captures the final `target`, not `view`,
    // so overwriting `view` with the next lookup does not affect listeners already attached.
    View view;
    view = finder.findRequiredView(source, R.id.menuUploadState, "field 'menuUploadState'");
    // `castView` converts the view to the field's declared type, here an `ImageView`. A mismatch
    // between the layout's widget and the field type fails at this step.
    target.menuUploadState = finder.castView(view, R.id.menuUploadState, "field 'menuUploadState'");
    // The description names both a field and a method because this view is stored and also made
    // clickable.
    view = finder.findRequiredView(source, R.id.menuCompany, "field 'menuCompany' and method 'showPersonInfo'");
    target.menuCompany = finder.castView(view, R.id.menuCompany, "field 'menuCompany'");
    // The debouncing listener drops a click that arrives while another is still being handled.
    // This keeps a fast double tap from opening the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPersonInfo();
      }
    });
    // The photo and the name, set up below, share the company label's handler, so tapping any part
    // of the drawer header opens the user-info screen.
    view = finder.findRequiredView(source, R.id.menuPhoto, "field 'menuPhoto' and method 'showPersonInfo'");
    target.menuPhoto = finder.castView(view, R.id.menuPhoto, "field 'menuPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPersonInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.menuName, "field 'menuName' and method 'showPersonInfo'");
    target.menuName = finder.castView(view, R.id.menuName, "field 'menuName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPersonInfo();
      }
    });
    // The drawer header container is stored but gets no click handler.
    view = finder.findRequiredView(source, R.id.menuTop, "field 'menuTop'");
    target.menuTop = finder.castView(view, R.id.menuTop, "field 'menuTop'");
    view = finder.findRequiredView(source, R.id.menuChangePassword, "field 'menuChangePassword' and method 'changePassword'");
    target.menuChangePassword = finder.castView(view, R.id.menuChangePassword, "field 'menuChangePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = finder.findRequiredView(source, R.id.menuUploadSet, "field 'menuUploadSet' and method 'uploadSet'");
    target.menuUploadSet = finder.castView(view, R.id.menuUploadSet, "field 'menuUploadSet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.uploadSet();
      }
    });
    view = finder.findRequiredView(source, R.id.menuUpload, "field 'menuUpload' and method 'uploadInfo'");
    target.menuUpload = finder.castView(view, R.id.menuUpload, "field 'menuUpload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.uploadInfo();
      }
    });
    // The drawer container and the `DrawerLayout` are stored so that `menuButton` can test and
    // toggle the left drawer.
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'leftDrawer'");
    target.leftDrawer = finder.castView(view, R.id.left_drawer, "field 'leftDrawer'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    // The two counter labels, cached here and uploaded further down, are written by the fragment's
    // `setCount`.
    view = finder.findRequiredView(source, R.id.cachedTextView, "field 'cachedTextView'");
    target.cachedTextView = finder.castView(view, R.id.cachedTextView, "field 'cachedTextView'");
    view = finder.findRequiredView(source, R.id.homeTime, "field 'homeTime'");
    target.homeTime = finder.castView(view, R.id.homeTime, "field 'homeTime'");
    view = finder.findRequiredView(source, R.id.homeCompany, "field 'homeCompany'");
    target.homeCompany = finder.castView(view, R.id.homeCompany, "field 'homeCompany'");
    // The add row is both stored and wired to `toAdd`, which opens the collection screen.
    view = finder.findRequiredView(source, R.id.homeAddLinear, "field 'homeAddLinear' and method 'toAdd'");
    target.homeAddLinear = finder.castView(view, R.id.homeAddLinear, "field 'homeAddLinear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toAdd();
      }
    });
    view = finder.findRequiredView(source, R.id.uploadedTextView, "field 'uploadedTextView'");
    target.uploadedTextView = finder.castView(view, R.id.uploadedTextView, "field 'uploadedTextView'");
    view = finder.findRequiredView(source, R.id.menuClear, "field 'menuClear' and method 'clearDB'");
    target.menuClear = finder.castView(view, R.id.menuClear, "field 'menuClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearDB();
      }
    });
    // The id is spelled `menuCheckupdate` while the field is `menuCheckUpdate`. The lookup and the
    // cast both use the id form.
    view = finder.findRequiredView(source, R.id.menuCheckupdate, "field 'menuCheckUpdate' and method 'checkUpdate'");
    target.menuCheckUpdate = finder.castView(view, R.id.menuCheckupdate, "field 'menuCheckUpdate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkUpdate();
      }
    });
    view = finder.findRequiredView(source, R.id.menuUnbind, "field 'menuUnbind' and method 'unbind'");
    target.menuUnbind = finder.castView(view, R.id.menuUnbind, "field 'menuUnbind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.unbind();
      }
    });
    // The version label has no click handler; the fragment writes its text once the view is
    // created.
    view = finder.findRequiredView(source, R.id.tvAppVersion, "field 'tvAppVersion'");
    target.tvAppVersion = finder.castView(view, R.id.tvAppVersion, "field 'tvAppVersion'");
    view = finder.findRequiredView(source, R.id.menuCheckExpressNumber, "field 'menuCheckExpressNumber' and method 'checkExpressNumber'");
    target.menuCheckExpressNumber = finder.castView(view, R.id.menuCheckExpressNumber, "field 'menuCheckExpressNumber'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkExpressNumber();
      }
    });
    // From here on the ids only get click handlers and set no fields, so `unbind` has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.tvMe, "method 'showPersonInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPersonInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.tvScan, "method 'checkExpressNumber'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkExpressNumber();
      }
    });
    view = finder.findRequiredView(source, R.id.tvReport, "method 'expressReport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.expressReport();
      }
    });
    view = finder.findRequiredView(source, R.id.menuLogout, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logout();
      }
    });
    // This is a second entry point to `logout`, alongside the drawer's logout row above.
    view = finder.findRequiredView(source, R.id.tvQuit, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logout();
      }
    });
    // This is a second entry point to `unbind`, alongside `menuUnbind` above.
    view = finder.findRequiredView(source, R.id.tvUnbind, "method 'unbind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.unbind();
      }
    });
    view = finder.findRequiredView(source, R.id.menuAbout, "method 'showAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showAbout();
      }
    });
    // Both this id and `menuButtonll` below toggle the drawer through the same method.
    view = finder.findRequiredView(source, R.id.menuButton, "method 'menuButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menuButton();
      }
    });
    view = finder.findRequiredView(source, R.id.menuButtonll, "method 'menuButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menuButton();
      }
    });
    // The settings icon shares the change-password handler with the drawer row.
    view = finder.findRequiredView(source, R.id.ivSetting, "method 'changePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = finder.findRequiredView(source, R.id.ivProblem, "method 'showHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showHelp();
      }
    });
    view = finder.findRequiredView(source, R.id.btnProcess, "method 'showProcess'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showProcess();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_blackman, "method 'goBlackman'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goBlackman();
      }
    });
  }

  /**
   * Exactly the twenty fields assigned in `bind` are nulled here. After this, any fragment code
   * that reads them sees null.
   */
  @Override public void unbind(T target) {
    target.menuUploadState = null;
    target.menuCompany = null;
    target.menuPhoto = null;
    target.menuName = null;
    target.menuTop = null;
    target.menuChangePassword = null;
    target.menuUploadSet = null;
    target.menuUpload = null;
    target.leftDrawer = null;
    target.drawerLayout = null;
    target.cachedTextView = null;
    target.homeTime = null;
    target.homeCompany = null;
    target.homeAddLinear = null;
    target.uploadedTextView = null;
    target.menuClear = null;
    target.menuCheckUpdate = null;
    target.menuUnbind = null;
    target.tvAppVersion = null;
    target.menuCheckExpressNumber = null;
  }
}
