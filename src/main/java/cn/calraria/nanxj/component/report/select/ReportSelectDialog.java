/*
 * Shows a themed dialog with two actions, each of which starts another screen and then closes the
 * dialog: one opens the phone dialer with a fixed number filled in, the other opens the report
 * screen through IntentStarter.
 */
package cn.calraria.nanxj.component.report.select;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;

public class ReportSelectDialog extends Dialog{

    public ReportSelectDialog(Context context) {
        super(context, R.style.AppDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_select);

        // Must follow setContentView, because binding looks the two buttons up in the layout just
        // set.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.txt_call)
    public void call(){
        Uri uri = Uri.parse("tel:" + "000000000000");
        // ACTION_DIAL only fills in the dialer, so no call is placed without the user confirming.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        getContext().startActivity(intent);
        dismiss();
    }

    @OnClick(R.id.txt_report)
    public void report(){
        IntentStarter.showReport(getContext());
        dismiss();
    }
}
