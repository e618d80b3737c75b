/*
 * Passes every broadcast it receives to a single Listener callback and ignores the Intent's action
 * and extras. With a null listener, receiving a broadcast does nothing.
 */
package com.dalnomex.spendingtracker.data.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {
    private final Listener listener;

    public ActionReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onTriggered();
        }
    }

    public interface Listener {
        void onTriggered();
    }
}
