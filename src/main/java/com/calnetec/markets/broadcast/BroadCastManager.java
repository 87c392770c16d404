/*
 * Routes in-app broadcasts through LocalBroadcastManager behind one shared instance. Broadcasts
 * sent here reach only receivers registered through LocalBroadcastManager in the same process.
 */
package com.calnetec.markets.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts (page switches) over LocalBroadcastManager.
 */
public class BroadCastManager {

    /**
     * Created eagerly when the class loads. The object keeps no state of its own.
     */
    private static final BroadCastManager instance = new BroadCastManager();

    public static BroadCastManager getInstance() {
        return instance;
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Pass the same receiver object that was registered; until it is unregistered it keeps
     * receiving.
     */
    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public void sendBroadCast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
