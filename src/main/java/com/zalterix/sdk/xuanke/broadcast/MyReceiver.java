package com.zalterix.sdk.xuanke.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION while the home screen lives: tells the
 * user when the network goes away and when it comes back. The broadcast delivered right at
 * registration only records the state, since the home screen checks the network itself when it
 * opens; a change between two networks says nothing.
 */
public class MyReceiver extends BroadcastReceiver {
    private boolean mConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (isInitialStickyBroadcast() || connected == mConnected) {
            mConnected = connected;
            return;
        }
        mConnected = connected;
        if (connected) {
            Toast.makeText(context, "网络已连接", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "当前网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }
}
