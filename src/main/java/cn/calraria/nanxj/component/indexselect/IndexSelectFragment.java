/*
 * Loads the city list through IndexSelectPresenter and shows it in the ListView that Mosby's LCE
 * fragment binds as contentView, with loading and error views around it. setData keeps the items
 * in the order the rows are shown, so a tapped position maps back to its SortModel, whose id and
 * name finish the host activity with RESULT_OK.
 */
package cn.calraria.nanxj.component.indexselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.calraria.nanxj.R;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker: the cities sorted by pinyin letter; the chosen one goes back to the caller as
 * EXTRA_SELECTED_ITEM_ID and EXTRA_SELECTED_ITEM_NAME.
 */
public class IndexSelectFragment
        extends MvpLceFragment<ListView, List<? extends SortModel>, IndexSelectView, IndexSelectPresenter>
        implements IndexSelectView {

    /**
     * Parallel to the adapter rows; replaced as a whole on each setData.
     */
    private final List<SortModel> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super comes first because Mosby's LCE fragment binds contentView there; before it the
        // field is null.
        super.onViewCreated(view, savedInstanceState);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortModel item = items.get(position);
                getActivity().setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("EXTRA_SELECTED_ITEM_ID", item.getId())
                        .putExtra("EXTRA_SELECTED_ITEM_NAME", item.getName()));
                getActivity().finish();
            }
        });
        loadData(false);
    }

    @Override
    public IndexSelectPresenter createPresenter() {
        return new IndexSelectPresenter(getActivity());
    }

    @Override
    public void setData(List<? extends SortModel> data) {
        items.clear();
        items.addAll(data);
        List<String> rows = new ArrayList<>();
        for (SortModel item : items) {
            // Each row is the sort letters in upper case, two spaces and the name, so letters "b"
            // give a row starting "B  ".
            rows.add(item.getSortLetters().toUpperCase() + "  " + item.getName());
        }
        contentView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void loadData(boolean pullToRefresh) {
        // Loading is shown before the presenter is asked, so the first load started from
        // onViewCreated also shows it.
        showLoading(pullToRefresh);
        getPresenter().loadCitys(null, pullToRefresh);
    }

    @Override
    protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
        return e.getLocalizedMessage();
    }
}
