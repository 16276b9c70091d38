/*
 * Shows the saved servers as a grid and sends each menu, button and context-menu action either to
 * a sub-activity or to a confirmation dialog. The data lives in the ServerInfoManager singleton:
 * onCreate loads it and builds ServerListAdapter over its list, and onPause saves it back.
 * Sub-activities report back through onActivityResult, keyed by the REQUEST_ constants, which
 * refreshes the grid. A long-press stores the row in selectedIndex, and handleImageIntent later
 * reads it to attach a JPEG thumbnail to that server. onCreateDialog builds the dialogs on demand
 * from the DIALOG_ ids.
 */
package com.velteza.remotehmifree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.velteza.remotehmifree.support.CrashReporter;
import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPMobileMainActivity extends FragmentActivity
{
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * each value must stay distinct from the others.
	 */
	protected static final int REQUEST_GET_IMAGE      = 0;
	protected static final int REQUEST_ADD_SERVER     = 1;
	protected static final int REQUEST_EDIT_SERVER    = 2;
	protected static final int REQUEST_MODIFY_SETTING = 3;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; with managed dialogs the
	 * framework calls onCreateDialog only the first time an id is shown and reuses that dialog
	 * afterwards.
	 */
	protected static final int DIALOG_DELETE_ALL_SERVERS     = 0;
	protected static final int DIALOG_CLEAR_ALL_THUMBNAILS   = 1;
	protected static final int DIALOG_DELETE_SELECTED_SERVER = 2;
	protected static final int DIALOG_CONFIRM_IMPORT         = 3;
	protected static final int DIALOG_ABOUT_THIS_PRODUCT     = 5;
	protected static final int DIALOG_HELP_MAIN              = 6;
	protected static final int DIALOG_TRIAL_EXPIREED         = 7;

	/**
	 * Thumbnails come out 320 wide by 240 high.
	 */
	protected static final int THUMBNAIL_WIDTH = 320;
	/**
	 * These two sizes are also the divisors that choose the decode sample size in
	 * handleImageIntent.
	 */
	protected static final int THUMBNAIL_HEIGHT = 240;

	/**
	 * Attached to the grid in onCreate as the handler for taps on a server.
	 */
	AdapterView.OnItemClickListener itemClickListener = new ServerItemClickListener(this);

	ServerListAdapter serverAdapter;
	/**
	 * Grid position of the row last long-pressed, set in onContextItemSelected and read again by
	 * handleImageIntent when the image picker returns.
	 */
	int selectedIndex;
	private TextView tutorialText;
	private GridView serverGrid;
	/**
	 * Set back to false and 0 in autoRegisterServers before each search starts.
	 */
	protected boolean serverLimitReached;
	protected int registeredCount;

    /**
     * Shows the add-server hint only while the manager holds no servers. Otherwise the hint is
     * hidden with GONE, so it takes no layout space.
     */
    final void updateTutorialVisibility() {
    	if (ServerInfoManager.getInstance().getCount() == 0) {
    		tutorialText.setVisibility(View.VISIBLE);
    		tutorialText.setText(getResources().getString(R.string.mes_tutrial_add_server));
    	} else {
    		tutorialText.setVisibility(View.GONE);
    	}
    }

    /**
     * Checks two conditions in order. Free capacity in the manager comes first, and a full list
     * shows the OVER_SERVER_INFO_MAX_COUNT dialog without the search ever being checked. Only when
     * the search is also available does it start a SINGLE-mode search, whose results go to
     * ServerRegistrationImpl.
     */
    private void autoRegisterServers() {
		if (ServerInfoManager.getInstance().getRemainingCapacity() > 0) {
    		if (new ServerSearchBuilder(this).isAvailable()) {
    			registeredCount = 0;
    			serverLimitReached = false;
    			new ServerSearchBuilder(this).setTitle(getString(R.string.search_server))
    										.setMessage(getString(R.string.mes_searching_server))
    										.startSearch(SearchMode.SINGLE, new ServerRegistrationImpl(this));
    		} else {
    			new Notifier(this).showDialog(ResultCode.CANNOT_USE_WIFI,
    										  getString(R.string.dialog_title_confirmation));
    		}
    	} else {
    		new Notifier(this).showDialog(ResultCode.OVER_SERVER_INFO_MAX_COUNT,
										  getString(R.string.dialog_title_registration));
    	}
    }

    /**
     * Turns the picked content URI into a thumbnail in two decode passes: a bounds-only pass that
     * reads the size and MIME type, then a sampled full decode. A missing URI, a non-image, a
     * missing file or an out-of-memory error each end with a toast and no change to the server.
     * Any other IOException is only logged.
     */
    private void handleImageIntent(Intent intent) {
        try {
            Uri uri = intent.getData();

            if (uri == null) {
                Toast.makeText(this, R.string.mes_no_image_uri, Toast.LENGTH_SHORT).show();
                return;
            }

            InputStream stream = getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills in outWidth, outHeight and outMimeType
            // without allocating pixels. It consumes the stream, so the stream is closed here and
            // the URI is opened again below.
            BitmapFactory.decodeStream(stream, null, options);

            stream.close();

            // 画像でなければ無視
            if (options.outMimeType == null) {
                Toast.makeText(this, R.string.mes_not_image_file, Toast.LENGTH_SHORT).show();
                return;
            }

            // 縮小割合選択
            int scale = Math.max((options.outWidth / THUMBNAIL_WIDTH),
                                 (options.outHeight / THUMBNAIL_HEIGHT));

            // The scale uses integer division per side and keeps the larger ratio. A 1280x1920
            // image gives max(4, 8) = 8, so the image is sampled down. An image smaller than
            // 320x240 gives 0, which BitmapFactory treats as 1, meaning a full-size decode.
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            // Opens a new stream, because the bounds pass already consumed the first one.
            stream = getContentResolver().openInputStream(uri);

            // ビットマップに変換
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap != null) {
                // The order of these steps matters. The new file is written first. The old
                // thumbnail is then deleted while getImagePath still points at it, and only after
                // that is the path replaced. Swapping the last two steps would delete the new file
                // instead of the old one.
                String thumbnailPath = saveThumbnail(stream, bitmap);
                deleteThumbnail(selectedIndex);
                ServerInfoManager.getInstance().getServer(selectedIndex).setImagePath(thumbnailPath);
            }

            stream.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, R.string.mes_file_not_found, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            // IOExceptionは無視
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            Toast.makeText(this, R.string.mes_out_of_memory, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Crops and scales the bitmap to exactly 320x240 with ThumbnailUtils.extractThumbnail, writes
     * it as a JPEG at quality 100 in a thumbnails folder under the app's private files directory,
     * and returns the full path to store on the server.
     */
    private String saveThumbnail(InputStream stream, Bitmap bitmap) throws IOException {
        // サムネイル作成
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

        String path = getFilesDir() + "/thumbnails";
        File dir = new File(path);
        // mkdir creates only the last folder level, which is enough because getFilesDir already
        // exists.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The file name is the current time formatted down to milliseconds, followed by .jpg.
        String fileName = LicenseGuard.formatNow("yyyyMMddHHmmssSSS") + ".jpg";

        String filePath = path + "/" + fileName;

        FileOutputStream fos = new FileOutputStream(filePath);
        thumbnail.compress(CompressFormat.JPEG, 100, fos);

        fos.close();

        return filePath;
    }

    /**
     * Looks up the current image path of the server at index and calls delete on that file only
     * when it is an existing, writable regular file, returning true in that case. A null path, a
     * directory or a read-only file returns false. The path stored on the server is left as it is.
     */
    final boolean deleteThumbnail(int index) {
        String thumbnailPath = ServerInfoManager.getInstance().getServer(index).getImagePath();
        if (thumbnailPath != null) {
            File image = new File(thumbnailPath);
            if (image.isFile() && image.canWrite()) {
                image.delete();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the editor without the IndexInServerList extra, which ServerInfoActivity treats as
     * adding a new server. The result comes back under REQUEST_ADD_SERVER.
     */
    private void openServerInfo() {
    	Intent i = new Intent(this, ServerInfoActivity.class);
    	startActivityForResult(i, REQUEST_ADD_SERVER);
    }

    /**
     * Builds the About dialog from dialog_about. It holds a version line and two text blocks read
     * from raw resources as UTF-8 through LicenseGuard.readStream. The OK button has no listener,
     * so it only closes the dialog.
     */
    private Dialog createAboutDialog() {
    	LicenseGuard lg = LicenseGuard.getInstance();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_about);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_about, null);
		builder.setView(layout);
		TextView version = layout.findViewById(R.id.textViewVersion);
		String versionName = null;
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
        	pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        	versionName = pi.versionName;
        } catch (NameNotFoundException e) {
        	e.printStackTrace();
        }
		// Makes two lines: the app name, then the version label, a space and versionName.
		version.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.app_name)))
                    .append("\n")
                    .append(getResources().getString(R.string.version)).append(" ")
                    .append(versionName).toString());
		TextView aboutText = layout.findViewById(R.id.textViewAbout);
		aboutText.setText(lg.readStream(getResources().openRawResource(R.raw.about), "UTF-8"));
		TextView policyText = layout.findViewById(R.id.textViewPolicy);
		policyText.setText(lg.readStream(getResources().openRawResource(R.raw.policy), "UTF-8"));
		builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
		return builder.create();
    }

    /**
     * Fills the help layout with four UTF-8 raw-resource texts: notes and limitations for the
     * server and for the client. The neutral FAQ button goes to OpenSupportUrlListener, and OK
     * only closes the dialog.
     */
    private Dialog createHelpDialog() {
    	LicenseGuard lg = LicenseGuard.getInstance();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_help);
		builder.setIcon(android.R.drawable.ic_menu_help);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_faq_main, null);
		builder.setView(layout);
		TextView srvMemoText = layout.findViewById(R.id.help_text_memo_server);
		srvMemoText.setText(lg.readStream(getResources().openRawResource(R.raw.note_server), "UTF-8"));
		TextView cltMemoText = layout.findViewById(R.id.help_text_memo_client);
		cltMemoText.setText(lg.readStream(getResources().openRawResource(R.raw.note_client), "UTF-8"));
		TextView srvLimText = layout.findViewById(R.id.help_text_limit_server);
		srvLimText.setText(lg.readStream(getResources().openRawResource(R.raw.limitation_server), "UTF-8"));
		TextView cltLimText = layout.findViewById(R.id.help_text_limit_client);
		cltLimText.setText(lg.readStream(getResources().openRawResource(R.raw.limitation_client), "UTF-8"));
		builder.setNeutralButton("FAQ", new OpenSupportUrlListener(this));
		builder.setPositiveButton(R.string.dialog_ok, null);
		return builder.create();
    }

    public void ButtonAddClicked(View v) {
		openServerInfo();
	}

	public void ButtonFaqClicked(View v) {
		showDialog(DIALOG_HELP_MAIN);
	}

	/**
	 * Opens the same options menu as the menu key, so choices made there are handled by
	 * onOptionsItemSelected.
	 */
	public void ButtonSettingClicked(View v) {
		openOptionsMenu();
	}

	/**
	 * Refreshes the grid when a sub-activity returns. Image, add and edit results count only with
	 * RESULT_OK, while settings refresh the grid on any result code. The add branch also re-checks
	 * the tutorial hint, because the list may have just grown from empty to one entry.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_GET_IMAGE && resultCode == Activity.RESULT_OK) {
    		if (data != null) {
    			handleImageIntent(data);
    		}
    		serverAdapter.notifyDataSetChanged();
    	} else if (requestCode == REQUEST_ADD_SERVER && resultCode == Activity.RESULT_OK) {
    		serverAdapter.notifyDataSetChanged();
    		updateTutorialVisibility();
    	} else if (requestCode == REQUEST_EDIT_SERVER && resultCode == Activity.RESULT_OK) {
    		serverAdapter.notifyDataSetChanged();
    	} else if (requestCode == REQUEST_MODIFY_SETTING){
    		serverAdapter.notifyDataSetChanged();
		}
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }

    /**
     * Reads the long-pressed grid position from the menu info and stores it in selectedIndex
     * before branching, so later callbacks such as handleImageIntent work on that same server.
     * Cancel uses up the item and does nothing, and ids not listed go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
    	selectedIndex = info.position;
    	boolean result = true;

    	switch (item.getItemId()) {
    		case R.id.context_image:
    			Intent intent = new Intent()
    			    .setType("image/*")
    			    .setAction(Intent.ACTION_GET_CONTENT);

    			startActivityForResult(intent, REQUEST_GET_IMAGE);
    			break;
    		case R.id.context_edit:
    			Intent i = new Intent(this, ServerInfoActivity.class);
    			// ServerInfoActivity reads this key to load the existing server. Without the key
    			// it would create a new entry.
    			i.putExtra("IndexInServerList", selectedIndex);
    			startActivityForResult(i, REQUEST_EDIT_SERVER);
    	    	break;
    		case R.id.context_delete:
    			showDialog(DIALOG_DELETE_SELECTED_SERVER);
    	    	break;
    		case R.id.context_all_delete:
    			showDialog(DIALOG_DELETE_ALL_SERVERS);
    	    	break;
    		case R.id.context_cancel:
    			break;
    		default:
    			result = super.onContextItemSelected(item);
    	}
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed first, so failures during the rest of setup also reach CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_gpmobile_main);

        // The manager is loaded before the adapter is built, so the adapter starts from the saved
        // list.
        ServerInfoManager.getInstance().load(this);
    	serverAdapter = new ServerListAdapter(this, R.layout.server_list_item,
				ServerInfoManager.getInstance().getServers());

        serverGrid = findViewById(R.id.gridViewServerList);
        serverGrid.setAdapter(serverAdapter);
        serverGrid.setOnItemClickListener(itemClickListener);
        // Registering the grid makes a long-press on an item call onCreateContextMenu. The chosen
        // item then reaches onContextItemSelected with an AdapterContextMenuInfo.
        registerForContextMenu(serverGrid);

        // Must be looked up before updateTutorialVisibility runs, because that method uses this
        // view.
        tutorialText = findViewById(R.id.textViewTutorial);
        updateTutorialVisibility();
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	menu.setHeaderTitle(R.string.dialog_title_contextmenu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.contextmenu, menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	// Every confirmation dialog has the same shape: OK goes to a listener that holds this
    	// activity, and Cancel has no listener. An id not listed here returns null.
    	Dialog dialog = null;
    	switch (id) {
    	case DIALOG_DELETE_ALL_SERVERS:
    		AlertDialog.Builder deleteAllBuilder = new AlertDialog.Builder(this);
    		deleteAllBuilder.setTitle(R.string.dialog_title_confirmation);
			deleteAllBuilder.setMessage(R.string.mes_all_server_delete1);
			deleteAllBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok),
									   new ShowDialogClickListener(this));
			deleteAllBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
			dialog = deleteAllBuilder.create();
			break;
		case DIALOG_CLEAR_ALL_THUMBNAILS:
			AlertDialog.Builder clearThumbnailsBuilder = new AlertDialog.Builder(this);
			clearThumbnailsBuilder.setTitle(R.string.dialog_title_confirmation);
			clearThumbnailsBuilder.setMessage(R.string.mes_all_delete2);
			clearThumbnailsBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok),
									   new ClearThumbnailsListener(this));
			clearThumbnailsBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
			dialog = clearThumbnailsBuilder.create();
			break;
		case DIALOG_DELETE_SELECTED_SERVER:
			AlertDialog.Builder deleteServerBuilder = new AlertDialog.Builder(this);
			deleteServerBuilder.setTitle(R.string.dialog_title_confirmation);
			deleteServerBuilder.setMessage(R.string.mes_server_delete);
			deleteServerBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok),
									   new DeleteServerListener(this));
			deleteServerBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
			dialog = deleteServerBuilder.create();
			break;
		case DIALOG_CONFIRM_IMPORT:
			AlertDialog.Builder importBuilder = new AlertDialog.Builder(this);
			importBuilder.setTitle(R.string.dialog_title_confirmation);
			importBuilder.setMessage(R.string.mes_confirm_import);
			importBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok),
									   new ImportServerListListener(this));
			importBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
			dialog = importBuilder.create();
			break;
		case DIALOG_ABOUT_THIS_PRODUCT:
			dialog = createAboutDialog();
			break;
		case DIALOG_HELP_MAIN:
			dialog = createHelpDialog();
			break;
		case DIALOG_TRIAL_EXPIREED:
			// LicenseGuard supplies the body of this dialog, and OK goes to
			// FinishActivityListener.
			AlertDialog.Builder builder5 = LicenseGuard.getInstance().createTrialExpiredDialog(this);
			builder5.setPositiveButton(getResources().getString(R.string.dialog_ok),
                                       new FinishActivityListener(this));
			dialog = builder5.create();
			break;
		}
    	return dialog;
    }


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gpmobile_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Export runs at once, while import first waits for its confirmation dialog. Whatever the
    	// id, the method returns the value of super.onOptionsItemSelected.
    	switch (item.getItemId()) {
    		case R.id.menu_add:
    			openServerInfo();
    			break;
    		case R.id.menu_autoregist:
    			autoRegisterServers();
    			break;
    		case R.id.menu_settings:
    			Intent i = new Intent(this, SettingActivity.class);
    			startActivityForResult(i, REQUEST_MODIFY_SETTING);
    	    	break;
    		case R.id.menu_export:
    			ServerInfoManager.getInstance().exportServerList(this);
    			break;
    		case R.id.menu_import:
    			showDialog(DIALOG_CONFIRM_IMPORT);
    	    	break;
    		case R.id.menu_info:
    			showDialog(DIALOG_ABOUT_THIS_PRODUCT);
    	    	break;
    	}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
    	// Saves before calling super every time the activity leaves the foreground, including when
    	// an editor or the settings screen opens on top of it.
    	ServerInfoManager.getInstance().save(this);
    	super.onPause();
	}

}
