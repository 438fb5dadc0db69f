/*
 * Android service that keeps an XMPP session tied to network state. onCreate connects with the
 * user id and password from AppPreference, then registers a high-priority receiver for
 * connectivity and Wi-Fi broadcasts. That receiver connects when an active, connected network
 * exists and disconnects otherwise. onDestroy unregisters it and disconnects. The XMPP client and
 * ConnectivityManager live in static fields shared with other code.
 */
package com.ixnorel.r.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.ixnorel.r.utility.AppPreference;
import com.ixnorel.r.utility.LocalBinder;
import com.ixnorel.r.utility.MyXMPP;

import org.jivesoftware.smack.chat.Chat;

public class MyService extends Service {
    public Chat chat;
    String text = "";
    public static MyXMPP xmpp;
    public static ConnectivityManager cm;
    public static boolean ServerchatCreated = false;
    // Reconnects or disconnects the XMPP session when connectivity changes
    public BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions from connect or disconnect are only logged, so a failed reconnect
                // does not crash the broadcast delivery.
                if (isNetworkOn()) {
                    connect();
                } else if (!isNetworkOn()) {
                    disconnect();
                }
            } catch (Exception e) {
                Log.e("Myservice:N/wchange", e.toString());
            }
        }
    };

    /**
     * Relies on cm being set by connect(); before that it throws NullPointerException. Unlike
     * isNetworkOn, it returns true for any active network, even one not yet connected.
     */
    public static boolean isNetworkConnected() {
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<MyService>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connecting before registering the receiver means the first connect happens regardless of
        // whether a broadcast arrives.
        connect();

        IntentFilter f = new IntentFilter();
        f.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        f.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        f.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.registerReceiver(networkStateReceiver, f);

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkStateReceiver);
        disconnect();
    }

    private void connect() {

        AppPreference  appPreference = new AppPreference(this);
        String username =  appPreference.getUserId();
        String password =  appPreference.getUserPassword();
        Log.i("MyService", "username:" + username);
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        xmpp = MyXMPP.getInstance(MyService.this, "xmpp.backend.example", username, password);
        xmpp.connect("onCreate");
    }

    private void disconnect() {
        // Closes the shared static connection and clears MyXMPP.instance together, so both static
        // references stay consistent.
        MyXMPP.connection.disconnect();
        MyXMPP.instance = null;
    }

    public boolean isNetworkOn() {
        String ns = Context.CONNECTIVITY_SERVICE;
        ConnectivityManager connMngr = (ConnectivityManager)
                getApplicationContext().getSystemService(ns);
        NetworkInfo netInfo = connMngr.getActiveNetworkInfo();
        // A null NetworkInfo means no default network; a present but unconnected one also counts
        // as off.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
