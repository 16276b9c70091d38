/*
 * One-shot delay timer. start cancels any pending run and calls listener.onStart on the caller's
 * thread. It then schedules a TimerTick on a fresh Timer, which calls onTimeout on that Timer's
 * thread after delay milliseconds.
 */
package com.velteza.remotehmifree.support;

import java.util.Timer;

/**
 * 遅延処理タイマークラスです
 */
public class DelayedTimer
{
	private int delay;
	private Timer timer = null;
	
	TimerListener listener = null;

	
	/**
	 * 指定された遅延時間を持つタイマーのインスタンスを生成します
	 * @param delay 遅延ミリ秒
	 * @param listener イベントリスナー
	 */
	public DelayedTimer(int delay, TimerListener listener)
	{
		this.delay = delay;
		this.listener = listener;
	}
	
	public synchronized void start(){
		stop();
		listener.onStart();
		//---------------------------------------------------------
		timer = new Timer();
		timer.schedule( new TimerTick(this), delay);
	}
	
	public synchronized void stop(){
		if( timer != null ){
			//---------------------------------------------------------
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Stays true after the timeout fires, because nothing clears timer until stop or start is
	 * called.
	 */
	public boolean isRunning(){
		return timer != null;
	}
	
	public int getDelay(){
		return delay;
	}
}
