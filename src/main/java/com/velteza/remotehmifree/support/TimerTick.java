/*
 * The single task that DelayedTimer schedules. When the delay elapses, it runs on the Timer thread
 * and calls the owner's listener.onTimeout.
 */
package com.velteza.remotehmifree.support;

import java.util.TimerTask;

public class TimerTick extends TimerTask
{
	final DelayedTimer owner;
	
	protected TimerTick(DelayedTimer owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.listener.onTimeout();
	}
}
