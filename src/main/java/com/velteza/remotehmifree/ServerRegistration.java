/*
 * Contract for registering found servers: checking remaining capacity, adding one server, and
 * reporting how many were found.
 */
package com.velteza.remotehmifree;

import android.content.Context;

public interface ServerRegistration {
	
	public abstract ResultCode checkServerCount(Context context);
	
	public abstract void showRegistrationResult(Context context, int foundCount);
	
	public abstract void registerServer(Context context, ServerInfo info);

}
