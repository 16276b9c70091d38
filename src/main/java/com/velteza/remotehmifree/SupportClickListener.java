/*
 * Dialog click listener that opens the support page: it reads the URL from the support_url string
 * resource and starts a view intent for it, leaving the choice of app to the system.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * DistributeActivity内リスナ
 * サポートホームぺージ遷移
 */
class SupportClickListener implements DialogInterface.OnClickListener {
    private final DistributeActivity controller;

    SupportClickListener(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = controller.getResources().getString(R.string.support_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        controller.startActivity(intent);
    }
}
