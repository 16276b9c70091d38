/*
 * Owns one connection session. initialize builds the socket wrapper, the state machine, the
 * command sender and a 1366x768 off-screen bitmap. connect opens the socket and brings up a send
 * thread and a receive thread, and closeConnection and release tear them down. connect blocks its
 * caller and polls every 50 ms: first until the send thread has a Handler, which it gives to the
 * command sender, then until something else sets connected. Commands posted to the handler made in
 * initialize run through MessageHandler. initialize must run before connect or cancel, because
 * they use objects only it creates.
 */
package com.velteza.remotehmifree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;

import java.util.Random;

import com.velteza.remotehmifree.support.DelayedTimer;

// 接続の確立／切断とデータ送受信を管理する
public class CommunicationManager {
	/**
	 * Fixed pixel size of the ARGB_8888 bitmap created in initialize: 1366 * 768 * 4 bytes is
	 * 4,196,352 bytes, about 4 MB.
	 */
	private final int screenWidth = 1366;
	private final int screenHeight = 768;
	/**
	 * Volatile so the polling loops in connect see writes made on other threads; cancel() sets
	 * cancelled.
	 */
	protected volatile boolean connected;
	volatile boolean connectTimedOut;
	volatile boolean cancelled;
	ProtocolConstants protocolConstants;
	ClientHolder clientHolder;
	ManagerHolder managerHolder;
	DigestAuth digestAuth;
	public final Handler.Callback messageCallback;
	Bitmap bitmap;
	Canvas canvas;
	private int idCounter;
	int width;
	int height;
	SocketConnection connection;
	SendThread sendThread;
	CommandSender commandSender;
	TcpReceiveThread receiveThread;
	ListenerRegistry listenerRegistry;
	/**
	 * Created in initialize and passed to both worker threads; release clears it.
	 */
	private Handler handler;
	DdcStateMachine stateMachine;
	Exception lastException;

	public CommunicationManager() {
		idCounter = 0;
		width = 1;
		height = 1;

		connection = null;
		sendThread = null;
		commandSender = null;
		receiveThread = null;
		listenerRegistry = null;
		handler = null;
		stateMachine = null;

		connected = false;
		connectTimedOut = false;
		cancelled = false;

		this.protocolConstants = new ProtocolConstants();
		this.clientHolder = new ClientHolder(this);
		this.managerHolder = new ManagerHolder(this);
		this.digestAuth = new DigestAuth(this);
		this.messageCallback = new MessageHandler(this);
		// Session ids start at a random value from 0 to Integer.MAX_VALUE - 1 and count up from
		// there through nextId.
		idCounter = new Random().nextInt(Integer.MAX_VALUE);
	}

	void setException(Exception e) {
		lastException = e;
	}

	// 保持している例外をクリアする
	final void clearException() {
		setException(null);
	}

	public ResultCode connect(int connectTimeout) {
		this.cancelled = false;
		this.connected = false;
		this.clearException();
		ResultCode result = ResultCode.STATUS_OK;

		// Drops any previous socket and worker threads first, so a reconnect starts with neither.
		closeConnection();

		DelayedTimer timer = new DelayedTimer(connectTimeout, new ConnectTimeoutListener(this));

		try {
			// A failed socket connect returns at once; the finally block still stops the timer and
			// closes the connection.
			result = connection.connect();
			if (result != ResultCode.STATUS_OK) {
				return result;//関数抜け
			}
			boolean sender = false;

			sendThread = new SendThread(this, handler, connectTimeout);
			sendThread.start();
			timer.start();

			// Waits in 50 ms steps until sendThread reports a Handler, which commandSender needs
			// before it can send anything; a timeout or cancel ends the wait with sender still
			// false.
			while (true) {
				if (connectTimedOut || cancelled) {
					break;
				}
				try {
					Thread.sleep(50);

					if (sendThread != null && sendThread.getHandler() != null) {
						commandSender.setHandler(sendThread.getHandler());
						sender = true;
						break; 
					}
				} catch(Exception e) {
					setException(e);
				}
			}

			if (sender) {
				receiveThread = new TcpReceiveThread(this, handler, connectTimeout);
				receiveThread.start();
				timer.start();

				while (true) {
					if (connectTimedOut) 
						break;//タイムアウト時
					if (cancelled) 
						break;//キャンセル時
					try {
						Thread.sleep(50);
						if (connected) {
							break;
						}
					} catch (Exception e) {
						setException(e);
					}

				}

				if (this.connected) {
					timer.stop();
				} else {
					// Any exit from the wait without connected, including a cancel, returns
					// CANNOT_CREATE_THREAD.
					result = ResultCode.CANNOT_CREATE_THREAD;
					return result;//関数抜け
				}
			} else {
				result = ResultCode.CANNOT_CREATE_THREAD;
				return result;//関数抜け
			}
		} finally {
			if (cancelled) {
				result = ResultCode.STATUS_OK; 
			}
			// Whatever path left the try block, an attempt that did not connect leaves no socket
			// or threads behind.
			if (!this.connected) {
				closeConnection();
			}
			if (timer != null) {
				timer.stop();
			}
		}
		return result;
	}

	public ResultCode initialize(ServerInfo server, int connectTimeout, ListenerRegistry listenerRegistry) {
		// The Handler binds to the Looper of the thread that calls initialize, so MessageHandler
		// runs commands on that thread.
		handler = new Handler(this.messageCallback);
		this.listenerRegistry = listenerRegistry;
		this.stateMachine = new DdcStateMachine(this);
		this.connection = new SocketConnection(this);
		this.commandSender = new CommandSender(this);
		connection.init(server, connectTimeout);

		//仮想画面作成
		try { 
			// A failure here is only logged; bitmap and canvas then stay null and getBitmap
			// returns null.
			bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888); 
			canvas = new Canvas();
			canvas.setBitmap(bitmap);
		} catch ( Exception e ) {
			Log.d("DDC", getClass().getSimpleName() + "CommunicationManager() Cannot createBitmap");
		}

		Log.d("DDC", getClass().getSimpleName() + "CommunicationManager Initialize");
		return ResultCode.STATUS_OK;
	}

	//接続処理を中断する
	public void cancel() {
		// The flag makes the polling loops in connect stop within one 50 ms step.
		connection.abort();
		this.cancelled = true;
	}

	//リトライ中フラグを取り扱う
	public void setRetrying(boolean retrying) {
		if (this.stateMachine != null) {
			this.stateMachine.setNowRetrying(retrying);
		}
	}


	public ResultCode release() {
		// After release, connect and cancel cannot be used until initialize runs again, because
		// connection and commandSender are null.
		ResultCode result = closeConnection();

		handler  = null;
		connection = null;
		this.listenerRegistry = null;
		this.stateMachine = null;
		this.commandSender = null;

		//仮想画面開放
		if( bitmap != null ) {
			// recycle frees the pixel memory, so a Bitmap obtained earlier from getBitmap must not
			// be drawn afterwards.
			bitmap.recycle();
			bitmap = null;
		}
		if( canvas != null ) {
			canvas = null;
		}
		return result;
	}

	//リトライ設定
	public void setSupportRetry(boolean value) {
		if (this.stateMachine != null) {
			this.stateMachine.setSupportRetry(value);
		}
	}

	public ResultCode closeConnection() {
		ResultCode result = ResultCode.STATUS_OK;//ダミーです…
		Log.d("DDC", getClass().getSimpleName() + "CloseConnection()");

		if (connection != null) {
			// The socket is closed before the threads are told to quit. The returned code comes
			// only from closeSocket, or is STATUS_OK when there is no connection.
			result = connection.closeSocket();
		}

		if (sendThread != null) {
			sendThread.quitThread();
			sendThread = null;
		}

		if (this.receiveThread != null) {
			this.receiveThread.quitThread();
			this.receiveThread = null;
		}

		if (this.stateMachine != null) {
			this.stateMachine.changeState(1);
		} 

		return result;
	}

	public ResultCode resetReceiveTimeout() {
		ResultCode result = ResultCode.STATUS_OK;//ダミーです…

		Log.d("DDC", getClass().getSimpleName() + "ResetReceiveTimeout()");
		if (this.receiveThread != null) {
			// Restarts the receive thread's timer; with no receive thread this does nothing and
			// still returns STATUS_OK.
			this.receiveThread.startTimer();
		}

		return result;
	}

	public boolean isRetrying() {
		return this.stateMachine != null ? this.stateMachine.isRetrying() : false;
	}

	public void clearRetry() {
		if (this.stateMachine != null) {
			this.stateMachine.clearRetry();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public CommandSender getCommandSender() {
		return commandSender;
	}

	protected int nextId() {
		// Post-increment returns the current id; after Integer.MAX_VALUE the counter wraps to
		// Integer.MIN_VALUE.
		return idCounter++;
	}

	public Exception getException() {
		return lastException;
	}

	public String getAuthPassword() {
		return digestAuth.getPassword();
	}
}
