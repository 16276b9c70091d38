package com.velteza.remotehmifree;

import android.preference.Preference;

class SearchPortChangeListener implements Preference.OnPreferenceChangeListener
{
	final SettingActivity activity;
	
	SearchPortChangeListener(SettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object value)
	{		
		// The result of validateRange decides whether the new value is kept. The bounds match
		// ServerInfo.validatePort.
		return activity.validateRange(value, R.string.err_msg_out_of_range_search_port, 5001, 49140);
	}
}
