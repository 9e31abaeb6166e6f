/*
 * Each broadcast reads the active network from ConnectivityManager and calls one of two methods on
 * every registered listener, in the order they were added. There is no way to remove a listener,
 * so each one stays for the receiver's lifetime.
 */
package com.cyranor.radio.coca_cola.fm_cl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered at runtime for CONNECTIVITY_ACTION. On every broadcast it reads the current
 * connectivity and tells each listener whether the network is available.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<NetworkStateReceiverListener>();

    public void addListener(NetworkStateReceiverListener listener) {
        // No duplicate check: a listener added twice is called twice per broadcast.
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as unavailable, and so does one that exists but is not yet
        // connected.
        boolean connected = info != null && info.isConnected();
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
