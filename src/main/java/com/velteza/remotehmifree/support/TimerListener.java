/*
 * Callbacks for DelayedTimer: onStart runs on the starting thread and onTimeout on the timer
 * thread.
 */
package com.velteza.remotehmifree.support;

import java.util.EventListener;

/**
 * タイマーイベントをキャッチするリスナーです
 */
public interface TimerListener extends EventListener
{
	void onStart();
	void onTimeout();
}
