/*
 * Dialog button handler that opens the support_url string resource with an ACTION_VIEW intent.
 * startActivity throws ActivityNotFoundException if no installed app can handle that URI.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenSupportUrlListener implements DialogInterface.OnClickListener
{
	final GPMobileMainActivity activity;

	OpenSupportUrlListener(GPMobileMainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton )
	{
		/* URL を開く */
		String url = activity.getResources().getString( R.string.support_url );
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
		activity.startActivity( intent );
	}
}
