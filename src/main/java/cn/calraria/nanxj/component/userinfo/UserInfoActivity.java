/*
 * Sets the user-info layout only; loading and showing the member's details happen in the fragment
 * that layout hosts.
 */
package cn.calraria.nanxj.component.userinfo;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * User info; its layout hosts UserInfoActivityFragment.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
    }
}
