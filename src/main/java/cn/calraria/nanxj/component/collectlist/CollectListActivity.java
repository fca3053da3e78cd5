/*
 * Sets the home-screen layout only; the collected list and its actions belong to the fragment
 * hosted by that layout.
 */
package cn.calraria.nanxj.component.collectlist;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * Home screen; its layout hosts CollectListActivityFragment.
 */
public class CollectListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
    }
}
