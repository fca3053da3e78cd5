package cn.calraria.nanxj.component.resetpass;

import android.os.Bundle;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * Reset password for the phone and SMS token given as the "phoneNumber" and "token" extras.
 */
public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment,
                    ResetPasswordActivityFragment.getInstance(getIntent().getStringExtra("token"),
                            getIntent().getStringExtra("phoneNumber"))).commit();
        }
    }
}
