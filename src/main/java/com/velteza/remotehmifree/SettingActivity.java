/*
 * Settings screen built from the preference XML. It shows the port, search wait time and
 * connection timeout values in their summaries, shows the snapshot folder, and attaches change
 * listeners to the three editable preferences. Summaries are rebuilt in onCreate and on every
 * shared-preference change while the activity is resumed, since the change listener is registered
 * in onResume and removed in onPause.
 */
package com.velteza.remotehmifree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private String getResourceString(int id) {
		Resources res = getResources();
		String strTmp = res.getString(id);
		
		return strTmp;
	}
	
	private void updateSummaries() {
		// ポート番号
		String strTmp = portPreference.getText();
		// The summary is the description, a newline, then the value in brackets; for example, port
		// text 5000 shows the description with a second line "[ 5000 ]".
		strTmp = getResourceString(R.string.msg_description_server_port) + "\n[ " + strTmp + " ]"; 
		portPreference.setSummary(strTmp);
		
		// サーバからの応答待ち時間
		strTmp = searchWaitPreference.getText() + " " + getResourceString(R.string.unit_second);
		strTmp = getResourceString(R.string.msg_description_search_response) + "\n[ " + strTmp + " ]";
		searchWaitPreference.setSummary(strTmp);
		
		// 通信タイムアウト時間
		strTmp = connectTimeoutPreference.getText() + " " + getResourceString(R.string.unit_second);
		strTmp = getResourceString(R.string.msg_description_com_timeout) + "\n[ " + strTmp + " ]";
		connectTimeoutPreference.setSummary(strTmp);

		// スナップショット格納先
		String strAvail = getResourceString(R.string.mes_media_not_found);		
		// Without mounted external storage the summary shows the media-not-found message instead
		// of a path.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 外部ストレージ
			strAvail = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VeltezaRemoteHMI";
		}
		snapshotPathPreference.setSummary(strAvail);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference);
		// These keys must exist in R.xml.preference; a missing key leaves the field null, and the
		// listener call below then throws.
		portPreference = (EditTextPreference) getPreferenceScreen().findPreference("port");
		searchWaitPreference = (EditTextPreference) getPreferenceScreen().findPreference("searchWaitTime");
		connectTimeoutPreference = (EditTextPreference) getPreferenceScreen().findPreference("connectTimeOut");
		snapshotPathPreference = (PreferenceScreen) getPreferenceScreen().findPreference("snapshot_path");
		portPreference.setOnPreferenceChangeListener(new SearchPortChangeListener(this));
		searchWaitPreference.setOnPreferenceChangeListener(new SearchWaitChangeListener(this));
		connectTimeoutPreference.setOnPreferenceChangeListener(new ConnectTimeoutChangeListener(this));
		
		// サマリー表示の初期化
		updateSummaries();
	}
	
    @Override
    protected void onPause() {
    	
    	super.onPause();
    	
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
			                              String key) {
		updateSummaries();
	}
	
	final boolean validateRange(Object newValue, 		// 新しい値
                                int stringID, 			// エラーメッセージ（メッセージ中は %1, %2が値の範囲の値に置き換えられる）
			                    int iResMin, 			// 最小値
                                int iResMax) {      	// 最大値
		boolean bResult = false;

		Resources res = getResources();
		String strNewValue = (String) newValue;
		// The error text is built before any check and shown both for empty input and for
		// out-of-range values.
		String strErrMes = String.format(res.getString(stringID), iResMin, iResMax);
		if (TextUtils.isEmpty(strNewValue)) {
			Toast.makeText(this, strErrMes, Toast.LENGTH_LONG).show();
			bResult = false;
		} else {
			// 値の範囲チェック
			int iValue = Integer.parseInt(strNewValue);
			// The range is inclusive at both ends: with min 1 and max 60, "60" passes, while "0"
			// or "61" shows the toast and returns false.
			if (iResMin <= iValue && iValue <= iResMax) {
				bResult = true;
			} else {
				Toast.makeText(this, strErrMes, Toast.LENGTH_LONG).show();
				bResult = false;
			}
		}
		
		return bResult;
	}
	
	EditTextPreference portPreference;
	EditTextPreference searchWaitPreference;
	EditTextPreference connectTimeoutPreference;
	PreferenceScreen snapshotPathPreference;
}
