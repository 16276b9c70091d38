/*
 * Opens DistributeActivity for a tapped server row, passing the row position as the
 * IndexInServerList extra. If LicenseGuard reports the trial expired, it shows dialog 7 instead
 * and starts nothing.
 */
package com.velteza.remotehmifree;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velteza.remotehmifree.support.LicenseGuard;

class ServerItemClickListener implements AdapterView.OnItemClickListener
{
	final GPMobileMainActivity activity;
					
	ServerItemClickListener(GPMobileMainActivity activity){
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		//試用期間が切れていたらダイアログを表示し何もしない
	    if(LicenseGuard.getInstance().isTrialExpired(activity)){
        	//ダイアログを表示させる
			activity.showDialog(7);
	    	return;
	    }
		
		Intent intent = new Intent(activity, DistributeActivity.class);
		intent.putExtra( "IndexInServerList", position );
		activity.startActivity(intent);
	}
}
