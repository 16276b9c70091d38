/*
 * Base for per-state command filters: each subclass keeps the ManagerHolder in owner and decides
 * through isTarget which commands it handles.
 */
package com.velteza.remotehmifree;

//======================================
abstract class DdcState
{
	final ManagerHolder owner;

	DdcState(ManagerHolder mgr)
	{
		owner = mgr;
	}
	
	abstract boolean isTarget(Command command);
}
//======================================
