/*
 * Editor screen for one server, shown as a fixed six-row list whose row positions are named by the
 * *Item constants. onCreate builds the rows first and then loads either a copy of the server whose
 * index came in the IndexInServerList extra, or a fresh entry from ServerInfoManager. Edits go
 * into the rows, and transferItems copies them between the rows and serverInfo in either
 * direction. A search can also fill the rows from a found server. OK writes the rows back, adds or
 * replaces the entry in the manager, saves it and returns RESULT_OK; a failed result only shows a
 * toast.
 */
package com.velteza.remotehmifree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class ServerInfoActivity extends Activity implements DialogInterface.OnClickListener {
    /**
     * Row positions in the order createDefaultItems adds the rows; each value must match that
     * order. The connection and extra rows are never copied by transferItems.
     */
    protected static int connectionItem = 0;
    protected static int serverNameItem = 1;
    protected static int ipAddressItem = 2;
    protected static int portItem = 3;
    protected static int extraItem = 4;
    protected static int commentItem = 5;

    /**
     * The working ServerInfo that the rows are written into when saving; originalServerInfo stays
     * null for a new server.
     */
    ServerInfo serverInfo;
    ServerInfoListAdapter infoAdapter;
    private ServerInfo originalServerInfo;
    /**
     * Found servers and the dialog's labels are appended in the same order, so a dialog position
     * is also the index into this list.
     */
    private ArrayList<ServerInfo> foundServers = new ArrayList<ServerInfo>();
    private ArrayAdapter<String> foundAdapter;

    /**
     * Only validates the value for the given row and returns the result code; nothing is stored.
     * Port text that does not parse, such as "abc", is passed on as -1 to validatePort. Any row
     * other than IP, name or port is checked as a comment.
     */
    protected ResultCode setFieldValue(String value, int field) {
        ResultCode code;
        if (ipAddressItem == field) {
            code = serverInfo.validateIpString(value);
        } else if (serverNameItem == field) {
            code = serverInfo.validateName(value);
        } else if (portItem == field) {
            int intValue = -1;
            try {
                intValue = Integer.valueOf(value).intValue();
            } catch (Exception ex) {}
            code = serverInfo.validatePort(intValue);
        } else {
            code = serverInfo.validateComment(value);
        }
        return code;
    }

    protected void loadServerInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // -1 is the default when the key is absent, and it means a new server.
                int index = extras.getInt("IndexInServerList", -1);
                if (-1 != index) {
                    originalServerInfo = ServerInfoManager.getInstance().getServer(index);
                }
            }
        }

        // Editing works on the object returned by copy(), and saveServer later passes both the
        // original and the copy to editServerInfo.
        if (originalServerInfo != null) {
            serverInfo = originalServerInfo.copy();
        } else {
            serverInfo = ServerInfoManager.getInstance().newServerInfo();
        }
        // infoAdapter must already exist, so setupList has to run before this method.
        loadItemsFrom(serverInfo);
    }

    protected void showEditDialog(int position) {
        EditText editText = createInputField(position);
        // Pre-fills the field with the row's current value. OK is handled by
        // ServerInfoRenameListener, which gets the field and the row position.
        editText.setText(((ServerInfoListItem)infoAdapter.getItem(position)).getAddress());
        new AlertDialog.Builder(this)
        .setTitle(getFieldTitle(position))
        .setView(editText)
        .setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new ServerInfoEmptyDialogListener(this))
        .setPositiveButton(getResources().getString(R.string.dialog_ok),
                new ServerInfoRenameListener(this, editText, position))
        .create()
        .show();
    }

    protected void onListItemClick(AdapterView<?> adapterView, View view, int position) {
        ServerInfoListItem item = (ServerInfoListItem)((ListView)adapterView)
                                                        .getItemAtPosition(position);
        if (item != null) {
            showEditDialog(position);
        }
    }

    protected void loadItemsFrom(ServerInfo serverInfo) {
        transferItems(serverInfo, false);
        infoAdapter.notifyDataSetChanged();
    }

    /**
     * true copies the row texts into serverInfo, and false copies serverInfo into the row texts.
     * Going from rows to serverInfo, the port row must hold decimal integer text, otherwise
     * Integer.valueOf throws NumberFormatException.
     */
    protected void transferItems(ServerInfo serverInfo, boolean direction) {
        ServerInfoListItem serverNameListItem
                    = (ServerInfoListItem)infoAdapter.getItem(serverNameItem);
        ServerInfoListItem ipAddressListItem
                    = (ServerInfoListItem)infoAdapter.getItem(ipAddressItem);
        ServerInfoListItem portListItem
                    = (ServerInfoListItem)infoAdapter.getItem(portItem);
        ServerInfoListItem commentListItem
                    = (ServerInfoListItem)infoAdapter.getItem(commentItem);
        if (direction) {
            serverInfo.setName(serverNameListItem.getAddress());
            serverInfo.setIpAddress(ipAddressListItem.getAddress());
            serverInfo.setPort(Integer.valueOf(portListItem.getAddress()).intValue());
            serverInfo.setComment(commentListItem.getAddress());
        } else {
            serverNameListItem.setAddress(serverInfo.getName());
            ipAddressListItem.setAddress(serverInfo.getIpAddress());
            portListItem.setAddress(String.valueOf(serverInfo.getPort()));
            commentListItem.setAddress(serverInfo.getComment());
        }
    }

    /**
     * Only the port, IP and name rows get special input handling. The IP and name rows get an
     * input filter, and the other rows get a plain field.
     */
    protected EditText createInputField(int position) {
        EditText editText = new EditText(this);
        if (portItem == position) {
            editText.setInputType(2);
        } else if (ipAddressItem == position) {
            editText.setFilters(new InputFilter[]{new IpAddressInputFilter(this)});
        } else if (serverNameItem == position) {
            editText.setFilters(new InputFilter[]{new ServerNameInputFilter(this)});
        }
        return editText;
    }

    protected void setupList() {
        infoAdapter = new ServerInfoListAdapter(this, this, R.layout.server_info_item, createDefaultItems());
        ListView view = findViewById(R.id.listView_server_info);
        view.setAdapter(infoAdapter);
        // Taps and long taps on rows are handled by separate listener classes that hold this
        // activity.
        view.setOnItemClickListener(new ServerInfoItemClickListener(this));
        view.setOnItemLongClickListener(new ServerInfoItemLongClickListener(this));
    }

    protected void saveItemsTo(ServerInfo serverInfo) {
        transferItems(serverInfo, true);

    }

    protected String getFieldTitle(int position) {
        if (ipAddressItem == position) {
            return getResources().getString(R.string.ip_address);
        } else if (serverNameItem == position) {
            return getResources().getString(R.string.server_name);
        } else if (portItem == position) {
            return getResources().getString(R.string.port);
        } else {
            return getResources().getString(R.string.comment);
        }
    }

    protected ArrayList createDefaultItems() {
        ArrayList<ServerInfoListItem> items = new ArrayList<ServerInfoListItem>();
        // The connection and extra rows are built with a label only, while the other four rows
        // start with an empty value.
        ServerInfoListItem item0 = new ServerInfoListItem(this, getResources().getString(R.string.connection));
        ServerInfoListItem item1 = new ServerInfoListItem(this, getResources().getString(R.string.server_name), "");
        ServerInfoListItem item2 = new ServerInfoListItem(this, getResources().getString(R.string.ip_address), "");
        ServerInfoListItem item3 = new ServerInfoListItem(this, getResources().getString(R.string.port), "");
        ServerInfoListItem item4 = new ServerInfoListItem(this, getResources().getString(R.string.extra));
        ServerInfoListItem item5 = new ServerInfoListItem(this, getResources().getString(R.string.comment), "");
        items.add(item0);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        return items;
    }

    /**
     * The first panel found in a search opens the list to pick from; each one adds an entry.
     */
    protected void addFoundServer(ServerInfo info) {
        // Uses foundServers being empty to detect the first result of a search. That result
        // creates the adapter and opens the pick dialog, and later results are only appended to
        // it.
        if (foundServers.isEmpty()) {
            foundAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            new AlertDialog.Builder(this)
            .setTitle(getString(R.string.search_server))
            .setAdapter(foundAdapter, this)
            .setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new ServerInfoEmptyDialogListener(this))
            .create()
            .show();
        }
        foundServers.add(info);
        // Each entry is shown as the name on one line and the IP address on the next.
        foundAdapter.add(info.getName() + "\n" + info.getIpAddress());
    }

    /**
     * A tap on a found panel loads it into the rows.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Fills the rows only. serverInfo itself changes later, when OK calls saveItemsTo.
        loadItemsFrom(foundServers.get(which));
    }

    protected void searchServers() {
        // Clearing the list makes the first result of this search open a new pick dialog.
        foundServers.clear();
        if (new ServerSearchBuilder(this).isAvailable()) {
            new ServerSearchBuilder(this)
                    .setTitle(getString(R.string.search_server))
                    .setMessage(getString(R.string.mes_searching_server))
                    .startSearch(SearchMode.ALL, new ServerSearchListener(this));
        } else {
            new Notifier(this).showDialog(ResultCode.CANNOT_USE_WIFI,
                                          getString(R.string.dialog_title_confirmation));
        }
    }

    /**
     * Copies the rows into serverInfo, then adds it as a new server or hands the original and the
     * edited copy to editServerInfo. Nothing is written to storage here.
     */
    protected ResultCode saveServer() {
        saveItemsTo(serverInfo);
        ResultCode result;
        if (originalServerInfo == null) {
            result = ServerInfoManager.getInstance().addServer(serverInfo);
        } else {
            result = ServerInfoManager.getInstance().editServerInfo(originalServerInfo, serverInfo);
        }
        return result;
    }

    public void onClickCancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onClickOk(View v) {
        ResultCode result = saveServer();
        // Only a STATUS_OK result saves the manager and closes the screen, which lets the main
        // activity refresh its grid. On any other result the user stays on this screen to correct
        // the values.
        if (ResultCode.STATUS_OK == result) {
            ServerInfoManager.getInstance().save(this);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            new Notifier(this).showToast(result);
        }
    }

    public void onClickSearch(View v) {
        searchServers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_info);
        // The rows must exist before loadServerInfo fills them.
        setupList();
        loadServerInfo();
    }
}
