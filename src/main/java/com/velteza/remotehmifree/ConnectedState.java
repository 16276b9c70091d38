/*
 * Command filter for the connected state. isTarget returns true for ids 0, 18, 20, 33 to 36, 38,
 * 39 and 49, and false for null or any other id.
 */
package com.velteza.remotehmifree;

//======================================
class ConnectedState extends DdcState
{
	//------------------------------
	ConnectedState(ManagerHolder mgr)
	{
		super(mgr);
	}
	
	//------------------------------
	// 対象のコマンドIDなら true
	@Override
	boolean isTarget(Command command)
    {
    	// Unlike the waiting and authenticating filters, this one rejects 19 and accepts 20; 37
    	// falls between the listed cases and is rejected.
    	boolean bRet = false;
    	if( null != command ){
        	switch( command.getCommandId() ){
        	case 0:
        	case 18:
        	case 20:
        	case 33:
        	case 34:
        	case 35:
        	case 36:
        	case 38:
        	case 39:
        	case 49:
        		bRet = true;
        		break;
        	}
    	}
    	return bRet;
    }
}
//======================================
