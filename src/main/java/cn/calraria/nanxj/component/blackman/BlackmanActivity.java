/*
 * Runs a blacklist lookup from two text fields: search() trims both inputs, sends nothing when
 * both are empty, and otherwise enqueues the blacklist call on the shared API, writing every
 * outcome into the single result text view. The callback tells four outcomes apart: HTTP 404 sends
 * the user to the maintenance screen, another HTTP failure shows the status message, a body with a
 * code shows the server's refusal, and a body without one shows the match count.
 */
package cn.calraria.nanxj.component.blackman;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.BlacklistSearchReponse;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.util.StringUtilsExt;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Blacklist search: by name and/or ID number, shows how many entries match.
 */
public class BlackmanActivity extends BaseActivity {
    private EditText editName;
    private EditText editIdentifyCode;
    private TextView textViewResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackman);
        editName = (EditText) findViewById(R.id.editName);
        editIdentifyCode = (EditText) findViewById(R.id.editIdentifyCode);
        textViewResult = (TextView) findViewById(R.id.textViewResult);
        findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String name = StringUtilsExt.trim(editName.getText().toString());
        // Upper-casing makes an ID number typed with a lower-case letter query the same as one
        // typed in upper case.
        String identifyCode = StringUtilsExt.trim(editIdentifyCode.getText().toString()).toUpperCase();
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(identifyCode)) {
            textViewResult.setText("请输入姓名或身份证号");
            return;
        }
        textViewResult.setText("正在查询");
        // an empty field is left out of the query
        NanxjAPIHolder.getApi().blacklist(TextUtils.isEmpty(name) ? null : name,
                TextUtils.isEmpty(identifyCode) ? null : identifyCode)
                .enqueue(new Callback<BaseResultUpgrade<BlacklistSearchReponse>>() {
                    @Override
                    public void onResponse(Response<BaseResultUpgrade<BlacklistSearchReponse>> response) {
                        if (!response.isSuccess()) {
                            if (response.code() == 404) {
                                // The application context is passed because showMaintain sets
                                // NEW_TASK, which allows a launch from a non-Activity context.
                                IntentStarter.showMaintain(getApplicationContext());
                            } else {
                                textViewResult.setText(response.message());
                            }
                        } else if (response.body().getCode() != null) {
                            // A non-null code means the server refused the query even though HTTP
                            // succeeded; its message explains why, and data is not read.
                            textViewResult.setText(response.body().message());
                        } else {
                            textViewResult.setText("黑名单中匹配 " + response.body().getData().getCount() + " 条");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Reached when no response arrived at all, for example on a network
                        // failure, unlike the HTTP errors handled above.
                        textViewResult.setText(getString(R.string.msg_net_connect_error));
                    }
                });
    }
}
