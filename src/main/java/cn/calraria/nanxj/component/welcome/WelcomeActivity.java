/*
 * Sets the launcher layout only; what the app does at start belongs to the fragment hosted by that
 * layout.
 */
package cn.calraria.nanxj.component.welcome;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * Launcher screen; its layout hosts WelcomeActivityFragment.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
}
