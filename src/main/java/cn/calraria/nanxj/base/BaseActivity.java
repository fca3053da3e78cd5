package cn.calraria.nanxj.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens that host fragments.
 */
public class BaseActivity extends AppCompatActivity {
}
