/*
 * Shows a remote server's screen in a zoomable image view and runs the session around it:
 * connecting, password entry, errors, help, snapshots, touch lock and sync-mode switching.
 * onCreate copies the chosen server's settings from ServerInfoManager using the list index from
 * the intent, then builds the view, the waiting screen and two timers. onResume starts
 * CommunicationManager with a registry of listeners that each hold this activity and call back
 * into it, then runs a ConnectTask. onPause and the back key disconnect; onPause then writes the
 * server copy back and saves it. The manager, the server copy, statusIcons.connectState and
 * retryState are shared by these callbacks.
 */
package com.velteza.remotehmifree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velteza.remotehmifree.support.DelayedTimer;
import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class DistributeActivity extends android.support.v4.app.FragmentActivity {
    /**
     * Size of the byte buffer below, so the buffer holds 8 bytes.
     */
    private final int maxCount = 8;
    SoundPool soundPool;
    int soundId;
    Vibrator vibrator;
    ZoomableImageView distributeView;
    protected ConnectStatusIcons statusIcons;
    protected WaitingScreenController waitingScreen;
    protected ServerInfo server;
    /**
     * Bundle keys written by the buildErrorBundle methods and read by onPrepareDialog when it
     * fills dialog 3.
     */
    private final String errorMsgKey = "ERROR_MSG";
    private final String errorTitleKey = "ERROR_TITLE";
    private MessageDisplay messageFormatter;
    CommunicationManager manager = new CommunicationManager();
    private String snapshotDirectory = null;
    byte[] buffer = new byte[maxCount];
    /**
     * Stays -1 when the intent has no "IndexInServerList" extra; used both to load the server and
     * to write it back in onPause.
     */
    private int serverIndex = -1;
    /**
     * Volatile, so a write from one thread is seen by reads on another.
     */
    protected volatile boolean connectTimedOut;

    volatile RetryState retryState = RetryState.NotRetry;
    protected DelayedTimer responseTimer;
    /**
     * Built in onCreate with five times the connect timeout, e.g. 25000 ms with the default
     * 5-second setting.
     */
    DelayedTimer connectTimer = null;

    boolean touchActive = false;
    /**
     * Reset from the server's hold-password flag each time a password dialog is prepared.
     */
    boolean rememberPassword = false;
    /**
     * Wrapped in the Handler that is given to waitingScreen in onCreate.
     */
    protected Handler.Callback handlerCallback = new InvalidateHandler(this);

    View.OnTouchListener touchListener = new ActivityTouchListener(this);

    /**
     * 커뮤니케이션 매니저의 리스너를 등록한다.
     *
     * @param manager the communication manager to be passed.
     * @return listener registry
     */
    private ListenerRegistry createListenerRegistry(CommunicationManager manager) {
        // requireNonNull makes a null manager fail here with NullPointerException; each listener
        // gets this activity so manager events reach its dialogs and state.
        ListenerRegistry registry = new ListenerRegistry(Objects.requireNonNull(manager));
        registry.register(new DeliveryScreenListener(this));
        registry.register(new AssumeRoleListener(this));
        registry.register(new PasswordRequestHandler(this));
        registry.register(new ConnectResultHandler(this));
        registry.register(new SyncModeListener(this));
        registry.register(new ErrorDisconnectListener(this));
        registry.register(new DisconnectListener(this));
        registry.register(new ConnectResponseHandler(this));
        return registry;
    }

    /**
     * dismissDialog throws when the id was never shown; the exception is swallowed so onPause can
     * dismiss ids 0, 32768 and 4 whatever has been shown.
     */
    private void dismissDialogSafely(int dialogId) {
        try {
            dismissDialog(dialogId);
        } catch (Exception e) {
        }
    }

    private Dialog createAuthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 다이얼로그 생성하기
        LinearLayout layout = new LinearLayout(DistributeActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(8, 8, 8, 8);
        EditText editText = new EditText(DistributeActivity.this);
        // Caps the password at 16 characters.
        editText.setFilters(new InputFilter[]{(new InputFilter.LengthFilter(16))});
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setMaxLines(1);
        editText.setHint(R.string.hint_authentication);
        // view id of the password field
        editText.setId(1);
        CheckBox checkBox = new CheckBox(DistributeActivity.this);
        checkBox.setText(getResources().getString(R.string.mes_remember_pass));
        // view id of the "remember password" check box
        checkBox.setId(0);
        layout.addView(editText);
        layout.addView(checkBox);
        // Not cancelable, so the dialog ends only through OK (SendPasswordListener) or Cancel
        // (ConnectFailedListener).
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setTitle(R.string.dialog_title_authentication);

        // The listener keeps the field and check box, so it reads their values when OK is pressed.
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new SendPasswordListener(this, editText, checkBox));
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new ConnectFailedListener(this));
        return builder.create();
    }

    private Dialog createHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each help section is one raw resource decoded as UTF-8 by LicenseGuard.readStream.
        LicenseGuard licenseGuard = LicenseGuard.getInstance();
        builder.setTitle(R.string.dialog_title_help);
        builder.setIcon(android.R.drawable.ic_menu_help);

        View layout = getLayoutInflater().inflate(R.layout.dialog_faq_distribute, null);
        builder.setView(layout);

        TextView view = layout.findViewById(R.id.help_text_memo_server);
        view.setText(licenseGuard.readStream(getResources().openRawResource(R.raw.note_server), "UTF-8"));

        view = layout.findViewById(R.id.help_text_memo_client);
        view.setText(licenseGuard.readStream(getResources().openRawResource(R.raw.note_client), "UTF-8"));

        view = layout.findViewById(R.id.help_text_limit_server);
        view.setText(licenseGuard.readStream(getResources().openRawResource(R.raw.limitation_server), "UTF-8"));

        view = layout.findViewById(R.id.help_text_limit_client);
        view.setText(licenseGuard.readStream(getResources().openRawResource(R.raw.limitation_client), "UTF-8"));

        builder.setNeutralButton(R.string.dialog_faq, new SupportClickListener(this));
        // A null listener lets OK just close the dialog.
        builder.setPositiveButton(R.string.dialog_ok, null);

        return builder.create();
    }

    private Dialog createErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView messageView = new TextView(this);
        // view id of the error message text
        messageView.setId(2);
        builder.setView(messageView);
        builder.setTitle(R.string.dialog_title_error);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // OK on the error dialog runs BackPressListener, so acknowledging an error leads out of
        // the screen.
        builder.setPositiveButton(R.string.dialog_ok, new BackPressListener(this));
        return builder.create();
    }

    private Dialog createConfirmDialog() {
        // The wrong-password builder comes from LicenseGuard; only its OK button is set here.
        AlertDialog.Builder builder = LicenseGuard.getInstance().createWrongPasswordDialog(this);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new ShowDialogListener(this));
        return builder.create();
    }

    /**
     * Retrieve the current screen and save your snapshot file
     *
     * @return the name of the snapshot file.
     */
    private String takeSnapshot() {
        // Returns null when not connected, when external storage is not mounted, or when writing
        // fails; the share menu item relies on this.
        String fileName = null;
        if (ConnectionState.CONNECT == statusIcons.connectState) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, R.string.mes_media_not_found, Toast.LENGTH_SHORT).show();
            } else {
                snapshotDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VeltezaRemoteHMI";
                File file = new File(snapshotDirectory);
                if (!file.exists()) {
                    // The mkdir result is ignored; if the folder cannot be made, the
                    // FileOutputStream below throws FileNotFoundException and the "file not found"
                    // toast is shown.
                    file.mkdir();
                }
                Bitmap bitmap = manager.getBitmap();
                try {
                    // Name is "PRH" plus the current time to the millisecond plus ".jpg", so two
                    // snapshots in the same second get different names.
                    String path = snapshotDirectory + "/PRH" + LicenseGuard.formatNow("yyyyMMdd-HHmmssSSS") + ".jpg";
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
                    // JPEG at quality 100 from the manager's current frame.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.close();
                    // The media scanner registers the file by its path; the media store refuses an
                    // insert that names the path (_data) from Android 10 on.
                    MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"image/jpeg"}, null);
                    Toast.makeText(this, R.string.mes_success_snapshot, Toast.LENGTH_SHORT).show();
                    fileName = path;
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, R.string.mes_file_not_found, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    /**
     * Always returns true; the real work is in updateLockState.
     */
    private boolean lockScreen() {
        updateLockState();
        return true;
    }

    final RequestedSyncMode getSyncMode() {
        return server.isSync() ? RequestedSyncMode.SYNC : RequestedSyncMode.ASYNC;
    }

    /**
     * The opposite of the server's stored mode, used by the menu toggle.
     */
    private RequestedSyncMode getAlternateSyncMode() {
        return server.isSync() ? RequestedSyncMode.ASYNC : RequestedSyncMode.SYNC;
    }

    private void initializeCommunication() {
        Log.d("DDC", getClass().getSimpleName() + ":Call CommunicationManager.Initialize()");
        // Listeners are registered before the ConnectTask starts, so results of the first attempt
        // have somewhere to go.
        manager.initialize(server, getConnectTimeout(), createListenerRegistry(manager));
        new ConnectTask(this).execute(1);
    }

    final void retryConnect() {
        Log.d("DDC", getClass().getSimpleName() + ":Call connectRetry()");
        // Same task as the first connect, run with 5 instead of 1.
        new ConnectTask(this).execute(5);
    }

    final int getConnectTimeout() {
        // The preference holds seconds as a string, default "5", giving 5000 ms; a non-numeric
        // value throws NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("connectTimeOut", "5")) * 1000;
    }

    private int getResponseTimeout() {
        // Fixed 3000 ms, used for responseTimer.
        return 3 * 1000;
    }

    /**
     * Sends screen mode 0 when a command sender exists, waits 500 ms on the calling thread, then
     * releases the manager; onPause and onBackPressed ignore the returned code.
     */
    private ResultCode disconnect() {
        CommandSender worker = manager.getCommandSender();
        if (worker != null) {
            worker.sendScreenMode((short) 0);
        }
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        return manager.release();
    }

    /**
     * The button handlers have the public void (View) form that a layout's android:onClick needs.
     */
    public void ButtonBackClicked(View view) {
        onBackPressed();
    }

    public void ButtonFaqClicked(View view) {
        // Id 2 is the help dialog in onCreateDialog.
        showDialog(2);
    }

    public void ButtonLockClicked(View view) {
        lockScreen();
    }

    public void ButtonSettingClicked(View view) {
        openOptionsMenu();
    }

    public void ButtonSnapShotClicked(View view) {
        takeSnapshot();
    }

    /**
     * Only the message is stored; dialog 3 then keeps whatever title it already had.
     */
    public Bundle buildErrorBundle(ResultCode errorCode) {
        Bundle data = new Bundle();
        data.putString(errorMsgKey, messageFormatter.getMessage(errorCode));
        return data;
    }

    public Bundle buildErrorBundleWithTitle(ResultCode errorCode, String errorTitle) {
        Bundle data = new Bundle();
        data.putString(errorMsgKey, messageFormatter.getMessage(errorCode));
        data.putString(errorTitleKey, errorTitle);
        return data;
    }

    public Bundle buildErrorBundleWithArgs(ResultCode errorCode, Object[] args) {
        Bundle data = new Bundle();
        data.putString(errorMsgKey, messageFormatter.getMessage(errorCode, args));
        return data;
    }

    protected void updateLockState() {
        // Scrolling enabled matches the locked state, as onPrepareOptionsMenu then offers
        // "unlock"; while connected, leaving it needs the user's confirmation through
        // UnlockListener or ScrollEnableListener.
        if (distributeView.isScrollEnabled() && ConnectionState.CONNECT == statusIcons.connectState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.dialog_title_need_lock_for_write));
            builder.setMessage(getResources().getString(R.string.mes_need_lock_for_write));
            builder.setPositiveButton(R.string.dialog_ok, new UnlockListener(this))
                    .setNegativeButton(R.string.dialog_cancel, new ScrollEnableListener(this))
                    .create().show();
        } else {
            ((ImageButton) findViewById(R.id.buttonLock)).setImageResource(R.drawable.ic_touch_lock);
            // Not connected or already unlocked: shows the lock icon and turns scrolling on with
            // no prompt.
            distributeView.setScrollEnable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Disconnects before finishing; onPause then calls disconnect again.
        disconnect();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gpmobile_distribute);
        statusIcons = new ConnectStatusIcons(this, getWindow().getDecorView());
        serverIndex = getIntent().getIntExtra("IndexInServerList", -1);
        // A copy, so edits stay local until onPause puts it back with replaceAt.
        server = ServerInfoManager.getInstance().getServer(serverIndex).copy();

        TextView tv = findViewById(R.id.textTitle);
        tv.setText(server.getName() + " [" + server.getIpAddress() + "]");

        LinearLayout distributeLayout = findViewById(R.id.DistributeScreen);

        distributeView = new ZoomableImageView(this);

        distributeLayout.addView(distributeView);

        // A nonzero trial_version resource turns on the overlay text, drawn at alpha 220 of 255.
        if (getResources().getInteger(R.integer.trial_version) != 0) {
            distributeView.setOverlayTextEnable(true);
            distributeView.setOverlayText(getResources().getString(R.string.mes_trial_version));
            distributeView.setOverlayTextColor(getResources().getColor(R.color.velteza_blue));
            distributeView.setOverlayTextAlpha(220);
        }

        distributeView.setOverlayTextBeta(false);
        distributeView.setScrollEnable(true);
        distributeView.setOnTouchListener(touchListener);
        messageFormatter = new MessageDisplay(this);
        // Needs getConnectTimeout, so preferences are read here as well as at each connect.
        connectTimer = new DelayedTimer(getConnectTimeout() * 5, new ConnectTaskTimeoutListener(this));

        waitingScreen = new WaitingScreenController(this, new Handler(handlerCallback));

        // waitingScreen must exist before this line because it is the timer's callback.
        responseTimer = new DelayedTimer(getResponseTimeout(), waitingScreen);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids not handled below return the superclass result; 0 and 32768 both build the password
        // dialog but are prepared differently.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case 0:// password
            case 32768:
                dialog = createAuthDialog();
                break;
            case 2:
                dialog = createHelpDialog();
                break;
            case 3:
                dialog = createErrorDialog();
                break;
            case 4:
                dialog = createConfirmDialog();
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gpmobile_distribute, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass result at the end.
        switch (item.getItemId()) {
            case R.id.menu_back:
                onBackPressed();
                break;
            case R.id.menu_lock:
                lockScreen();
                break;
            case R.id.menu_snapshot:
                takeSnapshot();
                break;
            case R.id.menu_share:
                // Sharing first saves a fresh snapshot and only sends it if a file was really
                // written.
                String fileName = takeSnapshot();
                if (fileName != null && new File(fileName).isFile()) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("image/jpg");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
                    startActivity(sharingIntent);
                }
                break;

            case R.id.menu_synchronous:
                CommandSender worker = manager.getCommandSender();
                if (worker != null) {
                    // Only asks the server to switch by sending the mode ordinal; the server's own
                    // sync flag is not changed here.
                    worker.sendSyncModeChange(getAlternateSyncMode().ordinal());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Disconnect first, then close password and confirm dialogs that need a live connection,
        // then persist the server copy.
        disconnect();

        dismissDialogSafely(0);
        dismissDialogSafely(32768);
        dismissDialogSafely(4);

        ServerInfoManager.getInstance().replaceAt(serverIndex, server);
        ServerInfoManager.getInstance().save(this);

        // not created when onResume left early
        if (soundPool != null) {
            // Released here and made again in onResume, so each resume has a fresh pool.
            soundPool.release();
        }

        // Stops a pending response timeout so the waiting screen is not triggered after pausing.
        responseTimer.stop();

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Calls the two-argument superclass form; args is used only for dialog 3.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0: {// password
                EditText editText = dialog.findViewById(1);
                CheckBox rememberCheck = dialog.findViewById(0);

                rememberPassword = server.isHoldPassword();
                rememberCheck.setChecked(server.isHoldPassword());
                // Dialog 0 fills in the saved password only when the server holds it; dialog 32768
                // below always starts empty.
                editText.setText(server.isHoldPassword() ? server.getPassword() : "");
                break;
            }

            case 3:
                TextView textView = dialog.findViewById(2);
                textView.setText(args.getString(errorMsgKey));
                // Touching outside cannot close the error dialog, so it ends only through OK.
                dialog.setCanceledOnTouchOutside(false);

                String title = args.getString(errorTitleKey);
                if (title != null) {
                    // A missing title leaves the title from the last time this cached dialog was
                    // shown.
                    dialog.setTitle(title);
                }
                break;

            case 32768: {
                EditText editText = dialog.findViewById(1);
                CheckBox rememberCheck = dialog.findViewById(0);

                rememberPassword = server.isHoldPassword();
                rememberCheck.setChecked(server.isHoldPassword());
                editText.setText("");
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sync toggle is shown only in the non-trial build.
        if (getResources().getInteger(R.integer.trial_version) == 0) {
            menu.findItem(R.id.menu_synchronous).setVisible(true);
        } else {
            menu.findItem(R.id.menu_synchronous).setVisible(false);
        }
        menu.findItem(R.id.menu_synchronous).setTitle(
                server.isSync() ? R.string.menu_asynchronous : R.string.menu_synchronous);
        menu.findItem(R.id.menu_lock).setTitle(
                distributeView.isScrollEnabled() ? R.string.menu_unlock : R.string.menu_lock);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The waiting screen is shown before the trial check; an expired trial backs out through
        // onBackPressed, which also disconnects.
        waitingScreen.setWaiting(true);
        if (LicenseGuard.getInstance().isTrialExpired(this)) {
            onBackPressed();
        } else {

            statusIcons.updateSyncIcon();
            statusIcons.updateBackground();
            // 백그라운드에서 전환될때
            initializeCommunication();

            // One stream at a time; the beep is loaded once per resume.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(this, R.raw.beep, 1);

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
