package com.velteza.remotehmifree;

//======================================
abstract class CodeFilter
{
	final ManagerHolder owner;

	CodeFilter(ManagerHolder mgr)
	{
		owner = mgr;
	}
	
	abstract boolean isTarget(Command command);
}
//======================================
