/*
 * Turns each connectivity broadcast into a call on one callback by asking ConnectivityManager for
 * the active network, not by reading the intent's extras.
 */
package cn.calraria.nanxj.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its callback when connectivity comes (enable) or goes (disable); registered by the screens
 * for ConnectivityManager.CONNECTIVITY_ACTION.
 */
public class NetStateReceiver extends BroadcastReceiver {

    public interface NetStateChangeCallback {
        void enable();

        void disable();
    }

    private NetStateChangeCallback callback;

    /**
     * The callback is set only here, so a receiver built another way has none.
     */
    public static NetStateReceiver newInstance(NetStateChangeCallback callback) {
        NetStateReceiver receiver = new NetStateReceiver();
        receiver.callback = callback;
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as disconnected; a network that is present
        // but not yet connected also goes to disable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            callback.enable();
        } else {
            callback.disable();
        }
    }
}
