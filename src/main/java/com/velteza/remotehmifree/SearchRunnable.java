/*
 * Thread body for a search: logs the start, then runs UdpSearcher.runSearch() on the thread that
 * startSearch() creates.
 */
package com.velteza.remotehmifree;

import android.util.Log;

/**
 * HMI検索処理を行うタスククラス
 */
class SearchRunnable implements Runnable {
    final UdpSearcher searcher;

    SearchRunnable(final UdpSearcher searcher) {
        super();
        this.searcher = searcher;
    }

    @Override
    public void run() {
        Log.d("DDC","UDP:Search Server Start");
        searcher.runSearch();
    }
}
