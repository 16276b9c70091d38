/*
 * Checks edits to the connect-timeout preference by passing them to SettingActivity.validateRange,
 * with the out-of-range timeout message as the error text.
 */
package com.velteza.remotehmifree;

import android.preference.Preference;

class ConnectTimeoutChangeListener implements Preference.OnPreferenceChangeListener
{
	final SettingActivity activity;
	
	ConnectTimeoutChangeListener(SettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object value)
	{		
		// Accepted range is 1 to 60 inclusive. The result decides whether the new value is kept.
		return activity.validateRange(value, R.string.err_msg_out_of_range_timeout, 1, 60);
	}
}
