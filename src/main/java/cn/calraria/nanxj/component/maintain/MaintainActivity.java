/*
 * Shows the maintenance screen from its layout and, if that layout holds a fragment with the given
 * id, marks it retained so the same fragment instance survives configuration changes such as
 * rotation.
 */
package cn.calraria.nanxj.component.maintain;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cn.calraria.nanxj.R;

/**
 * 系统维护界面
 */
public class MaintainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain);

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
		if (fragment != null) {
			fragment.setRetainInstance(true);
		}
	}

}
