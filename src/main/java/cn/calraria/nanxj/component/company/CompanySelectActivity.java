/*
 * Picks a company in two steps: divisions load first and fill the left column as
 * TitleSelectListItem rows, the first one is selected at once, and each selection asks the
 * presenter for that division's companies, which arrive in setData and fill the right list.
 * Tapping a company returns its id and name with RESULT_OK and closes the screen. Mosby's LCE base
 * supplies showLoading, showContent and the error view around these loads.
 */
package cn.calraria.nanxj.component.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.model.api.Company;
import cn.calraria.nanxj.model.api.Division;
import cn.calraria.nanxj.ui.TitleSelectListItem;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Company picker: the divisions on the left, the companies of the chosen one on the right; the
 * company picked goes back as EXTRA_SELECTED_COMPANY_ID and EXTRA_SELECTED_COMPANY_NAME.
 */
public class CompanySelectActivity
        extends MvpLceActivity<LinearLayout, List<Company>, CompanySelectView, CompanySelectPresenter>
        implements CompanySelectView {

    /**
     * Holds the division rows in the order they were added, so selectDivision can uncheck every
     * row before checking one.
     */
    private final List<TitleSelectListItem> divisionItems = new ArrayList<>();
    /**
     * Kept in the same order as the adapter's rows, so a clicked list position indexes straight
     * into this list.
     */
    private final List<Company> companies = new ArrayList<>();
    private ListView companyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_select);
        companyList = (ListView) findViewById(R.id.companyList);
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Company company = companies.get(position);
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("EXTRA_SELECTED_COMPANY_ID", company.getCompanyId())
                        .putExtra("EXTRA_SELECTED_COMPANY_NAME", company.getCompanyName()));
                finish();
            }
        });
        // The loading view is shown before the first request, since nothing appears until the
        // divisions arrive.
        showLoading(false);
        getPresenter().loadDivisions(null, false);
    }

    @Override
    public CompanySelectPresenter createPresenter() {
        return new CompanySelectPresenter(this);
    }

    @Override
    public void setDivisionData(List<Division> divisions) {
        LinearLayout divisionList = (LinearLayout) findViewById(R.id.divisionList);
        divisionList.removeAllViews();
        divisionItems.clear();
        for (final Division division : divisions) {
            final TitleSelectListItem item = new TitleSelectListItem(this);
            item.setTitle(division.getDivisionName());
            item.setUnChecked();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDivision(item, division);
                }
            });
            divisionItems.add(item);
            divisionList.addView(item);
        }
        // With no divisions no company request is made, so showContent is called here to leave the
        // loading state; otherwise selecting the first division starts the company load.
        if (!divisions.isEmpty()) {
            selectDivision(divisionItems.get(0), divisions.get(0));
        } else {
            showContent();
        }
    }

    /**
     * Keeps exactly one division checked: all rows are unchecked, then the chosen one is checked,
     * and its division code is sent to the presenter.
     */
    private void selectDivision(TitleSelectListItem selected, Division division) {
        for (TitleSelectListItem item : divisionItems) {
            item.setUnChecked();
        }
        selected.setChecked();
        getPresenter().loadCompanys(division.getDivisionCode(), null, false);
    }

    @Override
    public void setData(List<Company> data) {
        companies.clear();
        companies.addAll(data);
        List<String> names = new ArrayList<>();
        for (Company company : companies) {
            names.add(company.getCompanyName());
        }
        companyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void loadData(boolean pullToRefresh) {
        // A refresh reloads the divisions, which rebuilds the column and reselects the first
        // division.
        getPresenter().loadDivisions(null, pullToRefresh);
    }

    @Override
    protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
        return e.getLocalizedMessage();
    }
}
