/*
 * Restorable view state for the collect list that saves nothing and applies nothing;
 * restoreInstanceState returns null rather than a restored state.
 */
package cn.calraria.nanxj.component.collectlist;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class CollectListViewState implements RestorableViewState<CollectListView> {

    @Override
    public void saveInstanceState(Bundle out) {

    }

    @Override
    public RestorableViewState<CollectListView> restoreInstanceState(Bundle in) {
        return null;
    }

    @Override
    public void apply(CollectListView view, boolean retained) {

    }
}
