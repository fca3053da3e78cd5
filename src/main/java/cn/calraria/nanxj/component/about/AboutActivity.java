/*
 * Sets the about layout and writes a fixed version text into its version field; the text is a
 * literal in this method.
 */
package cn.calraria.nanxj.component.about;

import android.os.Bundle;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;

/**
 * About the app: its version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.textViewVersion)).setText("2.4.0.25.release");
    }
}
