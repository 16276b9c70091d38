/*
 * Command filter for the waiting state: isTarget accepts ids 0, 18 and 19, the same set
 * AuthenticatingState accepts, and rejects null or any other id.
 */
package com.velteza.remotehmifree;

//======================================
class WaitingState extends DdcState
{
	//------------------------------
	WaitingState(ManagerHolder mgr)
	{
		super(mgr);
	}
	
	//------------------------------
	// 対象のコマンドIDなら true
	@Override
    boolean isTarget(Command command)
    {
    	boolean bRet = false;
    	if( null != command ){
        	switch( command.getCommandId() ){
        	case 0:
        	case 18:
        	case 19:
        		bRet = true;
        		break;
        	}
    	}
    	return bRet;
    }
}
//======================================
