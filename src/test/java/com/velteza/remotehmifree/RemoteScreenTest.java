/*
 * Drives the remote screen activity under Robolectric against a real panel process or plain
 * loopback sockets, checking dialogs, icons, drawing, touches, snapshots and reconnects. Each test
 * registers a server in the shared server list and opens the activity by list index. It then waits
 * by idling the main looper while network threads work in real time. Progress is judged from the
 * panel's printed log and from shown dialogs found by their text. Every opened activity, panel and
 * socket is recorded in fields so tearDown can pause and close them in that order.
 */
package com.velteza.remotehmifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The remote screen (DistributeActivity) against the stand-in panel on loopback, opened the way
 * the main screen's server click opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DialogShadow.class)
public class RemoteScreenTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private Context context;
    private Panel panel;
    /**
     * The most recently opened activity; leave pauses this one, so a test must leave the activity
     * it opened last.
     */
    private ActivityController<DistributeActivity> controller;
    /** Activities of this test that Android has not paused yet. */
    private final List<ActivityController<DistributeActivity>> running = new ArrayList<>();
    /**
     * Copy-on-write because the acceptor thread of countConnections adds accepted sockets while
     * tearDown iterates.
     */
    private final List<AutoCloseable> sockets = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a fresh trial start, recorded by the app's own code as on the policy's agreement
        Robolectric.buildActivity(AppPasswordActivity.class).get().recordTrialStart();
        // The server manager is a singleton shared across tests; clearing it keeps each test's
        // server at index 0.
        ServerInfoManager.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        // paused, each activity ends its connection, so nothing of it runs on into the next test
        for (ActivityController<DistributeActivity> opened : running) opened.pause();
        if (panel != null) panel.close();
        // Closing the listeners also ends any countConnections thread, whose accept then throws.
        for (AutoCloseable socket : sockets) socket.close();
    }

    @Test
    public void connectShowsProgressAndErrors() throws Exception {
        // a listener whose queue is full: the socket connect hangs, so the progress dialog stays
        ServerSocket full = listen(freePort(), 1);
        // With a backlog of 1, these two connections occupy the queue; they are kept in sockets so
        // tearDown closes them.
        for (int i = 0; i < 2; i++) sockets.add(new Socket(LOOPBACK, full.getLocalPort()));
        DistributeActivity activity = open(full.getLocalPort());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        click(progress, Dialog.BUTTON_NEGATIVE);
        assertTrue("Cancel goes back", waitFor(activity::isFinishing, 5000));
        assertFalse(progress.isShowing());

        // nothing listens: the error dialog names the exception
        activity = open(freePort());
        // freePort only returns a port that was free a moment ago, so the connect is expected to
        // be refused.
        AlertDialog error = waitForDialog(R.string.dialog_title_error);
        assertEquals(context.getString(R.string.err_msg_connect_error_with_exception, "Connection refused"),
                errorText(error));
        click(error, Dialog.BUTTON_POSITIVE);
        assertTrue(waitFor(activity::isFinishing, 3000));

        // the panel answers busy
        panel = new Panel("--status", "0x14");
        activity = open(panel.port);
        error = waitForDialog(R.string.dialog_title_error);
        // Status 0x14 from the panel is the case this test maps to the busy message.
        assertEquals(context.getString(R.string.err_msg_server_is_busy), errorText(error));
    }

    @Test
    public void passwordIsAskedCheckedAndRemembered() throws Exception {
        panel = new Panel("--password", "secret");
        DistributeActivity activity = open(panel.port);
        AlertDialog auth = waitForDialog(R.string.dialog_title_authentication);
        // The first opening has no remembered password, so the field starts empty.
        assertEquals("", passwordField(auth).getText().toString());
        enterPassword(auth, "wrong", false);
        // The panel prints this on the wrong password; the app then shows the wrong-password
        // dialog, after which the authentication dialog comes again, empty.
        assertTrue(logged("does not match", 5000));

        AlertDialog wrong = waitForDialog(R.string.mes_wrong_password);
        click(wrong, Dialog.BUTTON_POSITIVE);
        auth = waitForDialog(R.string.dialog_title_authentication);
        assertEquals("", passwordField(auth).getText().toString());
        // Remember is checked this time, which is what makes the server list save HoldPass0 and
        // Password0 on leaving.
        enterPassword(auth, "secret", true);
        assertTrue(logged("frame shown", 5000));

        // leaving saves the server list with the password encrypted
        leave(activity);
        SharedPreferences saved = context.getSharedPreferences("ServerInformationList", Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("HoldPass0", false));
        String stored = saved.getString("Password0", "");
        assertNotEquals("secret", stored);
        // The stored text differs from the plain password yet decrypts back to it through the
        // server's own decryptPassword.
        assertEquals("secret", ServerInfoManager.getInstance().getServer(0).decryptPassword(stored));

        // next time (the main screen loads the saved list) the dialog comes filled in
        ServerInfoManager.getInstance().load(context);
        activity = openIndex(0);
        auth = waitForDialog(R.string.dialog_title_authentication);
        assertEquals("secret", passwordField(auth).getText().toString());
        // View id 0 is the remember checkbox and id 1 the password field, as passwordField and
        // enterPassword use them.
        assertTrue(((CheckBox) auth.findViewById(0)).isChecked());
        click(auth, Dialog.BUTTON_POSITIVE);
        assertTrue(logged("session 2", 5000));
        // Two password matches in the panel log: the first session and this one, which sent the
        // prefilled password.
        assertTrue(waitFor(() -> count(panel.log(), " matches") == 2, 5000));
    }

    @Test
    public void framesAreShownAndAcknowledged() throws Exception {
        // A larger connectTimeOut than the silence tests' 1, so the silent panel's session stays
        // open while the test inspects and waits for dimming.
        setPreference("connectTimeOut", "10");
        panel = new Panel("--password", "1234", "--frames", "3", "--end", "silent");
        DistributeActivity activity = connect(panel.port, "1234");
        assertTrue(logged("frame shown 2/0x22: screen id 3", 5000));

        Bitmap screen = activity.manager.getBitmap();
        assertEquals(320, screen.getWidth());
        assertEquals(240, screen.getHeight());
        assertEquals(screen, ((BitmapDrawable) activity.distributeView.getDrawable()).getBitmap());
        // three frames of three blocks each, every block at its place
        String drawn = shadowOf(screen).getDescription();
        // Each frame draws three 320-wide blocks 80 rows high at y 0, 80 and 160, together
        // covering the 240-row bitmap; three frames give three of each.
        assertEquals(3, count(drawn, "at (0,0) with height=80 and width=320"));
        assertEquals(3, count(drawn, "at (0,80) with height=80 and width=320"));
        assertEquals(3, count(drawn, "at (0,160) with height=80 and width=320"));

        View window = activity.getWindow().getDecorView();
        int connectIcon = iconOf(window, R.id.imageViewConnectStatus);
        assertTrue(connectIcon == R.drawable.connect_green || connectIcon == R.drawable.connect_blue);
        assertEquals(R.drawable.sync, iconOf(window, R.id.imageViewDistributeStatus));
        assertEquals(R.drawable.assume_server, iconOf(window, R.id.imageViewMyStatus));
        int syncBack = context.getColor(R.color.velteza_synchronous_back);
        assertEquals(syncBack, ((ColorDrawable) activity.distributeView.getBackground()).getColor());
        assertEquals(syncBack, ((ColorDrawable) activity.findViewById(R.id.DistributeScreen).getBackground()).getColor());
        // Green and blue connect icons are both accepted; the sync icon and colors go with isSync
        // being true.
        assertTrue(activity.server.isSync());

        // the trial text is drawn over the picture, which dims 3 s after the last frame
        assertFalse(activity.waitingScreen.isWaiting());
        ShadowLegacyCanvas drawing = draw(activity.distributeView);
        // The first drawn text is the trial notice, and no draw color call is recorded until the
        // waiting screen dims the picture.
        assertEquals(context.getString(R.string.mes_trial_version), drawing.getDrawnTextEvent(0).text);
        assertFalse(drawing.getDescription().contains("draw color"));
        long lastFrame = System.currentTimeMillis();
        assertTrue(waitFor(() -> activity.waitingScreen.isWaiting(), 5000));
        // lastFrame is taken after the frames and checks, so more than 2000 ms since then is a
        // lower bound consistent with the 3 s delay.
        assertTrue(System.currentTimeMillis() - lastFrame > 2000);
        assertTrue(draw(activity.distributeView).getDescription().contains("draw color"));
    }

    @Test
    public void touchesPanWhileLockedAndReachThePanelWhileUnlocked() throws Exception {
        setPreference("connectTimeOut", "10");
        panel = new Panel("--password", "1234", "--frames", "6", "--end", "silent");
        DistributeActivity activity = connect(panel.port, "1234");
        ZoomableImageView view = activity.distributeView;
        ImageView lock = (ImageView) activity.findViewById(R.id.buttonLock);
        assertTrue(view.isScrollEnabled());
        assertEquals(R.drawable.ic_touch_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());

        // locked: a drag pans and a pinch zooms
        float[] fitted = matrixOf(view);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 110);
        touch(view, MotionEvent.ACTION_UP, 130, 110);
        float[] panned = matrixOf(view);
        // Locked, a drag from (100,100) to (130,110) moves the image matrix by exactly 30 across
        // and 10 down.
        assertEquals(fitted[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01f);
        assertEquals(fitted[Matrix.MTRANS_Y] + 10, panned[Matrix.MTRANS_Y], 0.01f);
        pinch(view, 200, 400);
        // The pinch doubles the finger span from 200 to 400, so the scale must grow by more than
        // half.
        assertTrue(matrixOf(view)[Matrix.MSCALE_X] > panned[Matrix.MSCALE_X] * 1.5f);

        // the lock button, confirmed, unlocks; a tap sends press and release at image coordinates
        lock.performClick();
        click(waitForDialog(R.string.dialog_title_need_lock_for_write), Dialog.BUTTON_POSITIVE);
        assertFalse(view.isScrollEnabled());
        assertEquals(R.drawable.ic_touch_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The expected log prefix uses the view's own mapping from screen to image coordinates at
        // the view's center, cast to int as the panel prints them.
        String at = "x " + (int) view.toImageX(x) + ", y " + (int) view.toImageY(y) + ", action ";
        tap(view, x, y);
        assertTrue(logged(at + "2 release", 3000));
        // Both the press and the release lines carry a frame number.
        assertTrue(lineOf(at + "1 press").contains(" = frame "));
        assertTrue(lineOf(at + "2 release").contains(" = frame "));
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.beep));
        assertTrue(shadowOf(activity.vibrator).isVibrating());

        // beep and vibration switched off in the settings
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("beep", false).putBoolean("vibration", false).commit();
        shadowOf(activity.soundPool).clearPlayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(view, x, y);
        // Two press lines mean the second tap reached the panel; only then are the beep and
        // vibration checked as absent.
        assertTrue(waitFor(() -> count(panel.log(), "action 1 press") == 2, 3000));
        assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.beep));
        assertFalse(shadowOf(activity.vibrator).isVibrating());

        // the picture dims when frames stop; a tap then sends nothing (the disconnect after it
        // shows the order of what was sent)
        assertTrue(waitFor(() -> activity.waitingScreen.isWaiting(), 8000));
        tap(view, x, y);
        leave(activity);
        assertTrue(logged("disconnect 2/0x12: reason 0", 3000));
        // Two taps of press and release make four touch messages; the tap after dimming adds none,
        // and the disconnect logged after it shows nothing came late.
        assertEquals(4, count(panel.log(), "touch 0/0x31"));
    }

    @Test
    public void snapshotsAreSavedAndShared() throws Exception {
        panel = new Panel("--password", "1234");
        DistributeActivity activity = connect(panel.port, "1234");
        button(activity, R.string.menu_snapshot).performClick();
        // External storage is not mounted by default, so the first snapshot fails with the media
        // message.
        assertEquals(context.getString(R.string.mes_media_not_found), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_snapshot));
        assertEquals(context.getString(R.string.mes_success_snapshot), ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), "VeltezaRemoteHMI");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // Files go under VeltezaRemoteHMI named PRH, eight digits, a dash, nine digits and .jpg;
        // the first two bytes are the JPEG start marker FF D8.
        assertTrue(files[0].getName().matches("PRH[0-9]{8}-[0-9]{9}\\.jpg"));
        try (FileInputStream in = new FileInputStream(files[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // registered in the media store
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // Share writes its own second file and sends that one, not the earlier snapshot.
        assertEquals(2, folder.listFiles().length);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(new File(shared).isFile());
        assertNotEquals(files[0].getPath(), shared);
    }

    @Test
    public void backAndPanelSideDisconnects() throws Exception {
        // The panel ends each session after three frames with disconnect:65, but the first session
        // is left by Back before that.
        panel = new Panel("--password", "1234", "--frames", "3", "--end", "disconnect:65");
        DistributeActivity activity = connect(panel.port, "1234");
        leave(activity);
        // Back sends a disconnect with reason 0 to the panel.
        assertTrue(logged("disconnect 2/0x12: reason 0", 3000));

        // the next session runs until the panel starts refusing access
        activity = connect(panel.port, "1234");
        AlertDialog error = waitForDialog(R.string.dialog_title_connect);
        assertEquals(context.getString(R.string.err_msg_server_go_access_denial), errorText(error));
        // After the refusal the connect icon turns gray.
        assertEquals(R.drawable.connect_gray, iconOf(activity.getWindow().getDecorView(), R.id.imageViewConnectStatus));
    }

    @Test
    public void silenceEndsTheSessionOrReconnects() throws Exception {
        setPreference("connectTimeOut", "1");
        // a listener that never answers: the session that never connected ends with the timeout message
        ServerSocket mute = listen(freePort(), 5);
        open(mute.getLocalPort());
        // This listener accepts into its queue but never answers, so with connectTimeOut 1 the
        // session ends with the timeout message in an error dialog.
        assertEquals(context.getString(R.string.err_msg_timeout), errorText(waitForDialog(R.string.dialog_title_error)));

        // a session that had connected: after the silence it reconnects with the saved password
        panel = new Panel("--password", "secret", "--frames", "2", "--end", "silent");
        open(panel.port);
        enterPassword(waitForDialog(R.string.dialog_title_authentication), "secret", true);
        // Session 2 is the reconnect after the silence, made without a dialog because the password
        // was remembered.
        assertTrue(logged("session 2", 8000));
        assertTrue(waitFor(() -> after("session 2").contains("frame shown 2/0x22: screen id 2"), 5000));
        // Only the part of the log before any third session is counted: one password match in the
        // reconnect session, and the panel sees it flagged as a retry.
        assertEquals(1, count(after("session 2").split("session 3")[0], " matches"));
        assertTrue(after("session 2").contains("retry true"));

        // the panel gone and a mute listener in its place (bound within the timeout): five tries,
        // then the timeout message
        int port = panel.port;
        panel.close();
        ServerSocket listener = null;
        // The closed panel may still hold the port briefly; binding is retried every 10 ms for up
        // to 3 s.
        for (long end = System.currentTimeMillis() + 3000; listener == null && System.currentTimeMillis() < end; ) {
            try {
                listener = listen(port, 10);
            } catch (BindException stillHeld) {
                Thread.sleep(10);
            }
        }
        AtomicInteger tries = countConnections(listener);
        // The first part's timeout dialog was never dismissed, so two timeout texts mean the
        // reconnecting session has given up too.
        assertTrue(waitFor(() -> count(errors(), context.getString(R.string.err_msg_timeout)) == 2, 15000));
        // Five connections reached the mute listener: the reconnect tries before giving up.
        assertEquals(5, tries.get());
    }

    @Test
    public void refusalOfTheLastReconnectIsShown() throws Exception {
        setPreference("connectTimeOut", "1");
        // the password was not remembered, so each of the five tries sends an empty one
        panel = new Panel("--password", "secret", "--frames", "2", "--end", "silent");
        open(panel.port);
        enterPassword(waitForDialog(R.string.dialog_title_authentication), "secret", false);
        waitForDialog(R.string.mes_wrong_password);
        // The first session matched; the five reconnects each sent an empty password, giving five
        // mismatches and then the wrong-password dialog.
        assertEquals(5, count(panel.log(), "does not match"));

        // the panel is busy from its second session on
        panel.close();
        // --status-from 2 makes only the first session succeed, so every reconnect gets the busy
        // status.
        panel = new Panel("--password", "secret", "--frames", "2", "--end", "silent", "--status", "0x14", "--status-from", "2");
        open(panel.port);
        enterPassword(waitForDialog(R.string.dialog_title_authentication), "secret", false);
        waitForDialog(R.string.err_msg_server_is_busy);
        // Five busy answers, one per reconnect try, before the busy message is shown.
        assertEquals(5, count(panel.log(), "status 0x14, version"));
    }

    @Test
    public void helpDialogAndTrialMenu() throws Exception {
        // Nothing listens on this port; the help button and menu work whatever the connection
        // does.
        DistributeActivity activity = open(freePort());
        button(activity, R.string.dialog_title_help).performClick();
        AlertDialog help = waitForDialog(R.string.dialog_title_help);
        // Each help text equals its raw resource, both sides trimmed.
        assertEquals(raw(R.raw.note_server), text(help, R.id.help_text_memo_server));
        assertEquals(raw(R.raw.note_client), text(help, R.id.help_text_memo_client));
        assertEquals(raw(R.raw.limitation_server), text(help, R.id.help_text_limit_server));
        assertEquals(raw(R.raw.limitation_client), text(help, R.id.help_text_limit_client));
        click(help, Dialog.BUTTON_NEUTRAL);
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(context.getString(R.string.support_url), support.getDataString());

        // the sync switch of the menu is hidden in this trial build
        Menu menu = new RoboMenu(context);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Create then prepare, as Android calls them, before the visibility is read.
        assertFalse(menu.findItem(R.id.menu_synchronous).isVisible());
    }

    // ---- helpers ----

    private static int freePort() throws Exception {
        // Takes a port from the system and retries until it is at most 49140; the socket is closed
        // before the port is used.
        while (true) {
            try (ServerSocket socket = new ServerSocket(0, 1, LOOPBACK)) {
                if (socket.getLocalPort() <= 49140) return socket.getLocalPort();
            }
        }
    }

    private ServerSocket listen(int port, int backlog) throws Exception {
        // Binds only on loopback with the given queue length; recorded so tearDown closes it.
        ServerSocket socket = new ServerSocket(port, backlog, LOOPBACK);
        sockets.add(socket);
        return socket;
    }

    private void setPreference(String key, String value) {
        // Stored as strings, the way the app reads connectTimeOut; commit writes at once, before
        // the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /** Adds 127.0.0.1:port to the server list and opens it as the main screen's server click does. */
    private DistributeActivity open(int port) {
        // Created before the clear, then added as the only entry, so openIndex(0) opens it; the
        // add must report STATUS_OK.
        ServerInfo info = ServerInfoManager.getInstance().newServerInfo();
        info.setName("Panel1");
        info.setIpAddress("127.0.0.1");
        info.setPort(port);
        ServerInfoManager.getInstance().clear();
        assertEquals(ResultCode.STATUS_OK, ServerInfoManager.getInstance().addServer(info));
        return openIndex(0);
    }

    private DistributeActivity openIndex(int index) {
        Intent intent = new Intent(context, DistributeActivity.class);
        intent.putExtra("IndexInServerList", index);
        // setup runs the activity through create, start and resume, which starts the connection.
        controller = Robolectric.buildActivity(DistributeActivity.class, intent).setup();
        running.add(controller);
        return controller.get();
    }

    private DistributeActivity connect(int port, String password) throws Exception {
        DistributeActivity activity = open(port);
        enterPassword(waitForDialog(R.string.dialog_title_authentication), password, false);
        // A drawable on the view is taken as the first frame having arrived.
        assertTrue("first frame", waitFor(() -> activity.distributeView.getDrawable() != null, 5000));
        return activity;
    }

    /** Presses the screen's Back button; Android then pauses the finishing activity. */
    private void leave(DistributeActivity activity) {
        button(activity, R.string.menu_back).performClick();
        assertTrue(activity.isFinishing());
        // Robolectric does not pause a finishing activity by itself; pausing here ends the
        // connection, and removing it keeps tearDown from pausing it again.
        controller.pause();
        running.remove(controller);
    }

    private static Button button(DistributeActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose text matches the string resource and casts it to Button.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    private static EditText passwordField(Dialog auth) {
        return (EditText) auth.findViewById(1);
    }

    private static void enterPassword(AlertDialog auth, String password, boolean remember) {
        passwordField(auth).setText(password);
        ((CheckBox) auth.findViewById(0)).setChecked(remember);
        // The click also idles the main looper, so the dialog's handlers have run on return.
        click(auth, Dialog.BUTTON_POSITIVE);
    }

    /** The texts of the error dialogs shown, one a line. */
    private static String errors() {
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only error dialogs have a view with id 2; a dialog that is no longer showing is
            // skipped.
            if (dialog.isShowing() && dialog.findViewById(2) != null) texts.append(errorText(dialog)).append('\n');
        }
        return texts.toString();
    }

    private static String errorText(Dialog error) {
        return ((TextView) error.findViewById(2)).getText().toString();
    }

    /** The shown dialog whose title or message (the error dialog's text view included) is the text. */
    private AlertDialog showing(int text) {
        String wanted = context.getString(text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches the title, the message, or for an error dialog the text of view 2; the first
            // shown match in shown order wins.
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && (wanted.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || wanted.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))
                    || dialog.findViewById(2) != null && wanted.equals(errorText(dialog)))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private AlertDialog waitForDialog(int text) throws InterruptedException {
        assertTrue("dialog " + context.getString(text), waitFor(() -> showing(text) != null, 8000));
        // Looked up again after the wait; the wait fails the test with the dialog's text if
        // nothing appears within 8 s.
        return showing(text);
    }

    /** Idles the main looper until the condition holds; background threads do real work meanwhile. */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling runs what background threads posted to the main thread; the 20 ms sleep gives
            // the network threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Waits, idling the main looper, until a line of the panel's log contains the text. */
    private boolean logged(String text, long millis) throws InterruptedException {
        return waitFor(() -> panel.log().contains(text), millis);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lineOf(String text) {
        // The first log line containing the text, or empty when none does.
        for (String line : panel.log().split("\n")) {
            if (line.contains(text)) return line;
        }
        return "";
    }

    /** The panel's log after the first line that contains the text. */
    private String after(String text) {
        String log = panel.log();
        int at = log.indexOf(text);
        // The returned text starts at the match itself, so the matching line is included.
        return at < 0 ? "" : log.substring(at);
    }

    /** Accepts connections and keeps them open without a word; counts them. */
    private AtomicInteger countConnections(ServerSocket server) {
        AtomicInteger count = new AtomicInteger();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    // Kept in sockets so they stay open without a reply until tearDown; the loop
                    // ends when the listener is closed and accept throws.
                    sockets.add(server.accept());
                    count.incrementAndGet();
                }
            } catch (Exception closed) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return count;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Two fingers on a horizontal line around x 160, y 120 spread from one span to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        // Marks the second pointer, index 1, in the pointer down and up actions.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, 160 - fromSpan / 2, 120);
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | second, fromSpan);
        for (int step = 1; step <= 4; step++) {
            // Spreads in four equal steps; from 200 to 400 the spans are 250, 300, 350 and 400.
            twoFingers(view, MotionEvent.ACTION_MOVE, fromSpan + (toSpan - fromSpan) * step / 4);
        }
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | second, toSpan);
        touch(view, MotionEvent.ACTION_UP, 160 - toSpan / 2, 120);
    }

    private static void twoFingers(View view, int action, float span) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            // Fingers sit at 160 minus and plus half the span; a span of 200 puts them at x 60 and
            // 260.
            at[i].x = 160 + (i == 0 ? -span / 2 : span / 2);
            at[i].y = 120;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers with pressure 1, no meta state or edge flags, and precision 1 on both axes.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] matrixOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private String raw(int id) throws Exception {
        try (InputStream in = context.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    private static int iconOf(View window, int id) {
        return shadowOf(((ImageView) window.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ShadowLegacyCanvas draw(View view) {
        // Draws into a fresh 320 by 240 canvas so only this view's calls are recorded, then
        // returns the shadow to read them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty parts, so an occurrence at the end counts: "a b a"
        // split on "a" gives three parts, so 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
