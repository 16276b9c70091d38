/*
 * Builds each row of the server selection list from a ServerInfo: thumbnail, name, IPv4 address
 * and comment. A row is inflated only when no recycled view is supplied, and every field is then
 * rewritten, so a recycled row never keeps another server's data. Whether the address is shown
 * comes from the default shared preferences key ShowIp, read on every call, so a settings change
 * appears the next time rows are drawn.
 */
package com.velteza.remotehmifree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * サーバ情報選択画面の一覧リストのアダプタ<br />
 */
public class ServerListAdapter extends ArrayAdapter {

	/**
	 * LayoutInflater オブジェクト<br />
	 * コンストラクタで生成する<br />
	 */
	private LayoutInflater inflater;
	
	protected Context context;
	
	/**
	 * クラスのコンストラクタ<br />
	 * 
	 * @param context コンテキスト
	 * @param textViewResourceId リソースID
	 * @param items 描画対象リスト
	 */
	public ServerListAdapter(Context context, int textViewResourceId, List items) {
		super(context, textViewResourceId, items);
		this.inflater = (LayoutInflater) 
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
	}
	
	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {	
		
		// ポジションの内容を取得
		ServerInfo info = (ServerInfo) getItem(position);
		// A null item returns convertView unchanged, and that view may itself be null.
		if (null != info)
		{
			if (null == convertView){
				convertView = inflater.inflate(R.layout.server_list_item, null);
			}
			ImageView serverthumbnail = convertView.findViewById(R.id.serverThumbnail);
			TextView servername = convertView.findViewById(R.id.textServerName);
			TextView ipadress = convertView.findViewById(R.id.textIpAdress);
			TextView comment = convertView.findViewById(R.id.textComment);
			// The image file is read and decoded each time the row is drawn. A missing, unreadable
			// or oversized file falls back to the bundled thumbnail drawable.
			Bitmap thumb = info.loadThumbnail();
			if (null != thumb)
			{
				serverthumbnail.setImageBitmap(thumb);
			}
			else
			{
				serverthumbnail.setImageResource(R.drawable.thumbnail);
			}
			servername.setText(info.getName());
			ipadress.setText(info.getIpAddress());
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			boolean ipAddrViewState = sp.getBoolean("ShowIp", true);
			if (ipAddrViewState)
			{
				ipadress.setVisibility(View.VISIBLE);
			}
			else
			{
				ipadress.setVisibility(View.GONE);
			}
			comment.setText(info.getComment());	
		}
		return convertView;
	}
}
