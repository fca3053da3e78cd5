/*
 * Sets the change-password layout and nothing else; the form, its checks and the request all
 * belong to the fragment that layout hosts.
 */
package cn.calraria.nanxj.component.changepass;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * Change password; its layout hosts ChangePasswordActivityFragment.
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }
}
