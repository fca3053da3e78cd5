/*
 * Handles NFC card taps on the express screen and resolves the card through three sources in turn:
 * the local database, the cloud query service, and a direct card read by the fragment's presenter.
 * onNewIntent reads the card id, takes the location from the fragment's view state and passes the
 * first result found to the fragment on the UI thread. A cloud hit is also written to the local
 * database, so the next tap with the same id is served from there.
 */
package cn.calraria.nanxj.component.express;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.WindowManager;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;
import cn.calraria.nanxj.db.IdcardDBOperation;
import cn.calraria.nanxj.model.idcardapi.IdCard;
import cn.calraria.nanxj.model.idcardapi.IdCardCloundApi;
import cn.calraria.nanxj.model.idcardapi.IdCardInfo;
import cn.calraria.nanxj.util.CardReader;

import java.io.IOException;

import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(ExpressActivity.class);
    IdcardDBOperation dbOperation;
    IdCardCloundApi cloundApi = new IdCardCloundApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);

        // dbOperation is created here, so onNewIntent depends on onCreate having run first.
        dbOperation = new IdcardDBOperation(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only tech-discovered NFC intents are handled; any other intent ends after the super
        // call.
        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())){
            final String id = CardReader.load(intent);
            // The fragment in R.id.fragment must be an ExpressActivityFragment; its view state
            // supplies the location that is sent with both the cloud query and the direct read.
            final ExpressActivityFragment fragment = (ExpressActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

            final ExpressViewState vs= (ExpressViewState) fragment.getViewState();

            // 先查本地缓存，再查云端，最后走解码服务器
            final IdCard idCard = dbOperation.findIdcard(id);

            if(idCard != null) {


                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fragment.setIDCardReadSuccess(idCard);

                    }
                });
            } else {
                // A transport failure and a null result both fall through to readFromDecodeServer,
                // so the direct card read is the last source tried.
                cloundApi.queryCardInfo(id, new IdCardCloundApi.QueryCard(vs.getLoc()), new IdCardCloundApi.QueryCardInfoCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        readFromDecodeServer(fragment, intent, id, vs);
                    }

                    @Override
                    public void onResponse(final IdCardInfo cardInfo) throws IOException{
                        if(cardInfo == null) {
                            readFromDecodeServer(fragment, intent, id, vs);
                        } else {
                            // The cloud callback is posted to the UI thread, where the record is
                            // saved locally before the fragment shows it.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dbOperation.saveIdcard(cardInfo);
                                    fragment.setIDCardReadSuccess(cardInfo);

                                }
                            });
                        }

                    }
                });
            }
        }
    }

    /**
     * Posts to the UI thread because it is called from the cloud callback; pairedDevice is null
     * and the method is "NFC", so the presenter reads the card from this intent.
     */
    private void readFromDecodeServer(final ExpressActivityFragment fragment, final Intent intent, final String id, final ExpressViewState vs) {
        runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.getPresenter().doReadIDCardInfo(null, "NFC", intent, id,vs.getLoc());
                    }
                });
    }
}
