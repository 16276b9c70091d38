/*
 * Timer listener that clears UdpSearcher.stopped when the timer starts and sets it on timeout,
 * which ends the receive loop in runSearch().
 */
package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

/*
 * 検索用Callback
 */
class SearchCallback implements TimerListener {
    final UdpSearcher searcher;

    // コンストラクタ
    SearchCallback(UdpSearcher searcher) {
        this.searcher = searcher;
    }

    @Override
    public void onStart() {
        searcher.stopped = false;
    }

    @Override
    public void onTimeout() {
        searcher.stopped = true;
    }
}
