/*
 * Inflates a list view for log lines and shows or hides the fragment according to the
 * "debugwindow" preference, applied both when the view is built and on every resume. The entry
 * list, its adapter and the list view are static, so the lines survive when the fragment or its
 * view is recreated, and each new view is attached to the existing adapter. When external storage
 * is mounted, a log folder is created under the app's external files directory.
 */
package com.velteza.remotehmifree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.LinkedList;

public class LogFragment extends Fragment {
    /**
     * Static fields are shared by every instance and are created only the first time they are
     * still null.
     */
    private static ListView logListView = null;
    private static ArrayAdapter logAdapter = null;
    private static LinkedList logEntries = null;
    private static String mainThreadName = null;
    private static String logDirectory = null;
    private static boolean logVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.logfragment_listview, container, false);
        logListView = v.findViewById(R.id.logListView);
        if (logEntries == null) {
            logEntries = new LinkedList<String>();
        }
        if (logAdapter == null) {
            logAdapter = new ArrayAdapter<String>(getActivity(), R.layout.logfragment_list_item, logEntries);
        }
        logListView.setAdapter(logAdapter);

        // Scrolls to the newest entry, which sits at the end of the list.
        logListView.setSelection((logEntries.size() - 1));

        mainThreadName = Thread.currentThread().getName();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setDebugWindowVisible(sp.getBoolean("debugwindow", false));

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Only checked when the storage state is MEDIA_MOUNTED; otherwise logDirectory keeps
            // its earlier value.
            logDirectory = getActivity().getExternalFilesDir(null).getAbsolutePath();
            File dir = new File(new StringBuilder(String.valueOf(logDirectory)).append("/log").toString());
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        return v;
    }
    /**
     * Hides or shows this fragment through its own committed transaction; hidden fragments stay
     * attached and keep their view.
     */
    public void setDebugWindowVisible(Boolean visible) {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        if(visible){
            ft.show(this);
        } else {
            ft.hide(this);
        }
        ft.commit();

    }
    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setDebugWindowVisible(sp.getBoolean("debugwindow", false));

    }

}
