/*
 * Keeps the connection, sync-mode and assist states shown in the status bar and redraws the
 * matching icon whenever one changes. Leaving CONNECT also resets sync mode and assist state to
 * UNKNOWN, which redraws those icons too. A sync-mode change also recolours the screen background
 * and, for SYNC or ASYNC, writes the sync flag to the server entry.
 */
package com.velteza.remotehmifree;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 接続状態表示部
 */
public class ConnectStatusIcons {

	final DistributeActivity activity;	//参照先

	protected AssumeType assumeState;	//アシスト状態
	protected ConnectionState connectState;	//接続状態
	protected SyncMode syncMode;		//Sync/ASync状態
	/**
	 * Flips on every connect-icon redraw while connected, so repeated redraws alternate the blue
	 * and green icons.
	 */
	protected boolean blinking;			//点滅中
	protected View view;

	/**
	 * コンストラクタ
	 * @param act 参照先オブジェクト
	 * @param iconsView アイコン表示ビュー
	 */
	public ConnectStatusIcons(DistributeActivity act, View iconsView) {
		this.activity = act;
		this.view = iconsView;
		assumeState = AssumeType.UNKNOWN;
		connectState = ConnectionState.UNKNOWN;
		syncMode = SyncMode.UNKNOWN;
		blinking = false;
	}

	/**
	 * 接続状態の取得
	 * @return 接続状態
	 */
	public ConnectionState getConnectState() {
		return connectState;
	}

	/**
	 * アシスト状態変更
	 * @param state アシスト状態
	 */
	public void setAssumeState(AssumeType state) {
		if (assumeState != state) {
			assumeState = state;
			updateAssumeIcon();
		}
	}

	/**
	 * 接続状態変更
	 * @param state 接続状態
	 */
	public void setConnectState(ConnectionState state) {
		// Unlike the other setters there is no equality check, so each CONNECT call redraws and
		// advances the blink, e.g. green, then blue, then green.
		connectState = state;
		updateConnectIcon();
		if (ConnectionState.CONNECT != connectState) {
			// Resetting to UNKNOWN leaves the server's sync flag alone, because only SYNC and
			// ASYNC write it.
			setSyncMode(SyncMode.UNKNOWN);
			setAssumeState(AssumeType.UNKNOWN);			
		}
	}

	/**
	 * 動作モード変更
	 * @param mode 動作モード
	 */
	public void setSyncMode(SyncMode mode) {
		if (syncMode != mode) {
			syncMode = mode;
			updateSyncIcon();
			// Only SYNC and ASYNC repaint the background; UNKNOWN keeps whatever colour was last
			// set.
			updateBackground();
			if (mode == SyncMode.SYNC)
				activity.server.setSync(true);
			else if (mode == SyncMode.ASYNC)
				activity.server.setSync(false);
		}
	}

	/**
	 * 接続状態アイコンを変更する
	 */
	protected void updateConnectIcon() {
		final ImageView connectIconView = view.findViewById(R.id.imageViewConnectStatus);
		switch (getConnectState()) {
		case CONNECT:
			if (blinking)
				connectIconView.setImageResource(R.drawable.connect_blue);
			else
				connectIconView.setImageResource(R.drawable.connect_green);
			blinking = !blinking;
			break;
		default:
			connectIconView.setImageResource(R.drawable.connect_gray);
			break;
		}
	}

	/**
	 * @return 同期状態
	 */
	public SyncMode getSyncMode() {
		return syncMode;
	}

	/**
	 * 同期状態アイコンを変更する
	 */
	protected void updateSyncIcon() {
		final ImageView syncImage = view.findViewById(R.id.imageViewDistributeStatus);
		switch (getSyncMode()) {
		case SYNC:
			syncImage.setImageResource(R.drawable.sync);
			break;
		case ASYNC:
			syncImage.setImageResource(R.drawable.async);
			break;
		// For UNKNOWN the icon falls back to the sync flag stored on the server entry, so it keeps
		// showing the last known mode.
		default:
			int id = R.drawable.async;
			if (activity.server.isSync())
				id = R.drawable.sync;
			syncImage.setImageResource(id);
			break;
		}
	}
	
	/**
	 * 背景を変更する
	 */
	protected void updateBackground() {
		final LinearLayout main = activity.findViewById(R.id.DistributeScreen);
		if (SyncMode.SYNC == getSyncMode()) {
			activity.distributeView.setBackgroundColor(activity.getResources().getColor(R.color.velteza_synchronous_back));
			main.setBackgroundColor(activity.getResources().getColor(R.color.velteza_synchronous_back));
		} else if (SyncMode.ASYNC == getSyncMode()) {
			activity.distributeView.setBackgroundColor(activity.getResources().getColor(R.color.velteza_asynchronous_back));
			main.setBackgroundColor(activity.getResources().getColor(R.color.velteza_asynchronous_back));
		}
	}

	/**
	 * @return アシスト状態
	 */
	public AssumeType getAssumeState() {
		return assumeState;
	}

	/**
	 * アシスト状態アイコンを変更する
	 */
	protected void updateAssumeIcon() {
		final ImageView assumeIcon = view.findViewById(R.id.imageViewMyStatus);
		switch(getAssumeState()) {
		case ASSUME_SERVER:
			assumeIcon.setImageResource(R.drawable.assume_server);
			break;
		case ASSUME_CLIENT:
			assumeIcon.setImageResource(R.drawable.assume_client);
			break;
		case NOASSUME:
			assumeIcon.setImageResource(R.drawable.no_assume_client);
			break;
		// UNKNOWN and any other state show the same icon as NOASSUME.
		default:
			assumeIcon.setImageResource(R.drawable.no_assume_client);
		}
	}
}
