// Stand-in for the Baidu crash-report SDK (a remote service): reported exceptions are logged locally.
package com.baidu.crabsdk;

import android.util.Log;

public final class CrabSDK {
    private CrabSDK() {
    }

    public static void uploadException(Throwable throwable) {
        Log.e("CrabSDK", "uploadException", throwable);
    }
}
