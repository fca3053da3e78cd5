/*
 * Sets the login layout only; entering credentials and logging in are handled by the fragment that
 * layout hosts.
 */
package cn.calraria.nanxj.component.login;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * Login alone; its layout hosts LoginFragment.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
