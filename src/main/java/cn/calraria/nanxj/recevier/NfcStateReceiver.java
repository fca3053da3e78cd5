/*
 * Maps the adapter state carried in the broadcast's extra onto the callback; only the settled
 * states cause a call.
 */
package cn.calraria.nanxj.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * Tells its callback when the NFC adapter is switched on (enable) or off (disable); registered for
 * NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.
 */
public class NfcStateReceiver extends BroadcastReceiver {

    public interface NfcStateChangeCallback {
        void enable();

        void disable();
    }

    private NfcStateChangeCallback callback;

    public static NfcStateReceiver newInstance(NfcStateChangeCallback callback) {
        NfcStateReceiver receiver = new NfcStateReceiver();
        receiver.callback = callback;
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra defaults to STATE_OFF and so reports disable.
        int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
        if (state == NfcAdapter.STATE_ON) {
            callback.enable();
        } else if (state == NfcAdapter.STATE_OFF) {
            callback.disable();
        }
    }
}
