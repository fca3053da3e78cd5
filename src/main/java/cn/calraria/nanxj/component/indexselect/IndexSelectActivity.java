/*
 * Shows the index-selection layout once BaseActivity's own onCreate has run.
 */
package cn.calraria.nanxj.component.indexselect;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

public class IndexSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_select);
    }

}
