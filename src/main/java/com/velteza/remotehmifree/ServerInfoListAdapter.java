package com.velteza.remotehmifree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for Server Information List.<br />
 */
public class ServerInfoListAdapter extends ArrayAdapter 
{
	final ServerInfoActivity activity;
	
	/**
	 * LayoutInflater for setting the view<br />
	 * It is generated in a constructor.<br />
	 */
	private LayoutInflater inflater;
	
	/**
	 * Construction of class
	 * @param context Context 
	 * @param textViewResourceId Resource ID of a view
	 * @param items List of ServerInfoListItem 
	 */
	public ServerInfoListAdapter(ServerInfoActivity activity, Context context, int textViewResourceId, List items) 
	{
		// The inflater is taken from the context given here, which must be non-null.
		super(context, textViewResourceId, items);
		this.activity = activity;
		
		this.inflater = (LayoutInflater) 
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * (Overridden) Gets View
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		// Recycled views may come from a header or an item row. That is why visibility and text
		// are set on every call.
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.server_info_item, null);
		}	
		
		ServerInfoListItem item = (ServerInfoListItem) getItem(position);
		
		TextView title = convertView.findViewById(R.id.textView_title);
		CheckedTextView name = convertView.findViewById(R.id.checkedTextView_item);
		TextView address = convertView.findViewById(R.id.textView_subitem);
		
		title.setVisibility(item.isHeader() ? View.VISIBLE : View.GONE);
		name.setVisibility(item.isHeader() ? View.GONE : View.VISIBLE);
		address.setVisibility(item.isHeader() ? View.GONE : View.VISIBLE);
		if (item.isHeader())
		{
			title.setText(item.getTitle());			
		}
		else
		{
			// The leading spaces indent item text under its header.
			name.setText("  " + item.getName());
			address.setText("      " + item.getAddress());
		}
		
		return convertView;
	}
	
	/**
	 * (Overridden) Gets enabled
	 */
	public boolean isEnabled(int position)
	{
		ServerInfoListItem item = (ServerInfoListItem) getItem(position);
		return !item.isHeader;
	}
}
