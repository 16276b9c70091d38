/*
 * Tracks the protocol state as one of the DdcState objects in a StateMap keyed 1 to 4, and answers
 * whether the current state accepts a command. The send thread's callback calls accepts before
 * handling a command, then calls changeState with that command's next state. It also holds two
 * retry flags: supportRetry, set from the connect request, gates retrying, and SendThread reads
 * isRetrying to skip screen-mode writes.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.util.HashMap;

/**
 * DDC管理
 * 
 */
public class DdcStateMachine {
	final CommunicationManager manager;

	private final HashMap stateMap;
	private DdcState currentState;
	
	private boolean retrying;											// リトライ中フラグ
	private boolean supportRetry;									// リトライサポートフラグ

	public DdcStateMachine(CommunicationManager manager) {
		this.manager = manager;
		retrying = false;
		supportRetry  = false;
		stateMap = new StateMap(this);

		// stateMap must be filled before this call, because reset looks up state 1 in it while
		// currentState is still null.
		reset();
	}
	
	private DdcState stateFor(int state) {
		DdcState result = null;
		// An id of 10000, or an id missing from the map, resolves to the current state, so an
		// unknown id leaves the state unchanged.
		if (10000 == state) {
			result = currentState;
		} else {
			result =(DdcState) stateMap.get(state);
		}
		if (null == result) {
			result= currentState;
		}
		return result;
	}
	/**
	 * DDC状態機械のリセット
	 * @return リセット完了
	 */
	public ResultCode reset() {
		currentState = stateFor(1);				
		retrying = false;
		supportRetry = false; 
		return ResultCode.STATUS_OK;
	}
	
	/**
	 * Next state 10000 means stay in the current state.
	 */
	public ResultCode changeState(int nextState) {
		if(10000 != nextState) {
			currentState = stateFor(nextState);
            Log.d("DDC",getClass().getSimpleName()+":ChangeState:"+currentState.getClass().getSimpleName());
		}

		return ResultCode.STATUS_OK;
	}
	
	public ResultCode setSupportRetry(boolean enabled) {
        Log.d("DDC",getClass().getSimpleName()+":SetSupportRetry:"+enabled);
		supportRetry = enabled;
		return ResultCode.STATUS_OK;
	}
	
	/**
	 * 現在の状態でコマンドを処理できるかの判定
	 * @param command 判定対象コマンド
	 * @return 判定結果 処理可能ならtrue
	 */
	public boolean accepts(Command command) {
		return currentState.isTarget(command);
	}	
	
	public ResultCode setNowRetrying(boolean enabled) {
		if (enabled) {
			if (supportRetry) {
				retrying = true;
			} else {
				// 何もしない
			}
		} else {
			retrying = false;
		}
        Log.d("DDC",getClass().getSimpleName()+":SetNowRetring:"+enabled+":resault:"+retrying);
		return ResultCode.STATUS_OK;
	}
	
	public boolean isRetrying() {
		return retrying;
	}
	public ResultCode clearRetry() {
		retrying = false;
		supportRetry = false;
		return ResultCode.STATUS_OK;
	}
	
	/**
	 * Waiting means state 4, the WaitingState.
	 */
	public boolean isWaitingState() {
		return (currentState instanceof WaitingState);
	}
}
