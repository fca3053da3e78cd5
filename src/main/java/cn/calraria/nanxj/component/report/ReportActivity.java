/*
 * Sets the report layout only; the form and its submission are handled by the fragment that layout
 * hosts.
 */
package cn.calraria.nanxj.component.report;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * Report form; its layout hosts ReportActivityFragment.
 */
public class ReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
    }
}
