/*
 * Wires the scan fragment's views and clicks. bind looks up the submit button, the express code
 * field and the scanning row in the source view. It stores the first two on the target and routes
 * button clicks to submit and row clicks to toScanning. unbind clears both stored fields so the
 * target no longer holds the views.
 */
package cn.calraria.nanxj.component.scan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calraria.nanxj.R;

public class ScanActivityFragment$$ViewBinder<T extends ScanActivityFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.buttonSubmit, "field 'buttonSubmit' and method 'submit'");
        target.buttonSubmit = finder.castView(view, R.id.buttonSubmit, "field 'buttonSubmit'");
        // A debouncing listener is used, so a quick double tap is not delivered as two submits.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
        view = finder.findRequiredView(source, R.id.expressCode, "field 'expressCode'");
        target.expressCode = finder.castView(view, R.id.expressCode, "field 'expressCode'");
        // The scanning row is only needed for its click, so it is not stored on the target and
        // unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.scanningLL, "method 'toScanning'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toScanning();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.buttonSubmit = null;
        target.expressCode = null;
    }
}
