/*
 * Sets the express-check layout only; the number check itself runs in the fragment hosted by that
 * layout.
 */
package cn.calraria.nanxj.component.scan;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * Express number check; its layout hosts ScanActivityFragment.
 */
public class ScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
    }
}
