/*
 * Watches connectivity broadcasts and reports whether a network is usable. A static helper builds
 * a receiver holding the given callback and registers it for connectivity changes. Each broadcast
 * reads the active network, logs the result under the NET tag when Log is enabled, and passes the
 * boolean to the callback.
 */
package com.valravik.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PyzeNetworkListner extends BroadcastReceiver {
    private PyzeNetworkStatus mPyzeNetworkStatus;

    public interface PyzeNetworkStatus {
        void onChangeNetwork(boolean isNetworkConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, while a network still connecting counts as
        // connected.
        isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            Log.i("NET", "connected" + isConnected);
        } else {
            Log.i("NET", "not connected" + isConnected);
        }
        // A receiver made without the helper has no callback and only logs.
        if(mPyzeNetworkStatus!=null){
            mPyzeNetworkStatus.onChangeNetwork(isConnected);
        }
    }

    public static void RegisterPyzeNetworkListner(Context context,PyzeNetworkStatus networkStatus){
        // Each call registers a separate receiver, so repeated calls notify several callbacks.
        PyzeNetworkListner mPyzeNetworkListner=new PyzeNetworkListner();
        mPyzeNetworkListner.mPyzeNetworkStatus=networkStatus;
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mPyzeNetworkListner, filter);
    }
}
