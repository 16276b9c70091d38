/*
 * Drives a Wi-Fi server search. Callers set the title and message, may check isAvailable, then
 * call startSearch. startSearch shows a progress dialog and starts a UdpSearcher that reports back
 * through a Handler bound to this object. handleMessage registers each reply through the
 * ServerRegistration and aborts the searcher once the server count check fails. On the final
 * message it dismisses the dialog and reports how many servers were registered. The cancel button
 * only calls abort on the searcher.
 */
package com.velteza.remotehmifree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Runs a UdpSearcher behind a progress dialog and hands each found server to a ServerRegistration.
 */
public class ServerSearchBuilder implements Handler.Callback, DialogInterface.OnClickListener {
    final Activity activity;
    private String title;
    private String message;
    private ServerRegistration registration;
    private UdpSearcher searcher;
    private ProgressDialog dialog;
    /**
     * Servers registered so far, passed to showRegistrationResult when the search ends.
     */
    private int found;
    /**
     * Set when the final message is handled, so dismiss and the result report run once.
     */
    private boolean finished;

    public ServerSearchBuilder(Activity activity) {
        this.activity = activity;
    }

    private WifiManager getWifiManager() {
        return (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isAvailable() {
        return getWifiManager().isWifiEnabled();
    }

    public ServerSearchBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ServerSearchBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * new Handler(this) binds to the calling thread's looper, so this must run on a thread with a
     * Looper, and handleMessage then runs on that thread.
     */
    public void startSearch(SearchMode mode, ServerRegistration registration) {
        this.registration = registration;
        // Reads port (default 10000) and searchWaitTime in seconds, which is converted to
        // milliseconds; e.g. the default 5 gives 5000.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The searcher is built with the MAC address that the current Wi-Fi connection info
        // reports.
        searcher = new UdpSearcher(getWifiManager().getConnectionInfo().getMacAddress());
        dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Back-button dismissal is blocked, so the dialog closes through its cancel button or the
        // final message.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_cancel), this);
        dialog.show();
        // The address is a setting so that a run can point the search at one host.
        searcher.startSearch(new Handler(this), sp.getString("searchAddress", searcher.broadcastAddress),
                Integer.parseInt(sp.getString("port", "10000")),
                Integer.parseInt(sp.getString("searchWaitTime", "5")) * 1000, mode);
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        searcher.abort();
    }

    /**
     * Every message carries packets to register; any kind but CONTINUE ends the search. An ERROR
     * from the receive loop is followed by a COMPLETE with the same list, which is then ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (finished) {
            return true;
        }
        // msg.obj must hold a List whose elements are ServerInfoPacket; each one is cast before
        // registration.
        for (Object packet : (List) msg.obj) {
            // Checked before every registration, so when the limit is reached mid-list the rest of
            // this message is dropped and the searcher is aborted.
            if (registration.checkServerCount(activity) != ResultCode.STATUS_OK) {
                searcher.abort();
                break;
            }
            registration.registerServer(activity, ServerInfoManager.getInstance().createServerInfo((ServerInfoPacket) packet));
            found++;
        }
        // Any kind except CONTINUE, e.g. COMPLETE or ERROR, ends the search; found then includes
        // servers from every earlier CONTINUE message.
        if (msg.what != ReplyKind.CONTINUE.ordinal()) {
            finished = true;
            dialog.dismiss();
            registration.showRegistrationResult(activity, found);
        }
        return true;
    }
}
