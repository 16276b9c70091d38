/*
 * Passes a new search-wait value to the settings activity's validateRange with bounds 1 and 30;
 * that boolean result decides whether the preference change is kept.
 */
package com.velteza.remotehmifree;

import android.preference.Preference;

class SearchWaitChangeListener implements Preference.OnPreferenceChangeListener
{
	final SettingActivity activity;
	
	SearchWaitChangeListener(SettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object value)
	{		
		return activity.validateRange(value, R.string.err_msg_out_of_range_search_wait, 1, 30);
	}
}
