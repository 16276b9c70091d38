/*
 * Drives the main server-list screen end to end under Robolectric, starting the real activities
 * and passing their results back by hand, since Robolectric does not chain started activities on
 * its own. Each test seeds the shared ServerInfoManager singleton, starts the main screen, and
 * acts through its menus, grid context menu and dialogs. Screens the main screen starts are
 * rebuilt from the intent it recorded, run to finishing, then returnResult feeds their result code
 * and intent back. The helpers always drain the main looper after an action, so assertions see
 * posted work done.
 */
package com.velteza.remotehmifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.remotehmifree.support.CrashReporter;
import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 5: the main screen as the gate opens it, with the screens it starts (server info,
 * settings) started from the intents it builds and their results handed back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DialogShadow.class)
public class MainScreenTest {
    private Context context;
    /**
     * The manager is a process-wide singleton, so its list survives from one test to the next
     * unless cleared in setUp.
     */
    private ServerInfoManager servers;
    /**
     * Thumbnails live in this folder under the app's private files directory; the delete-all and
     * import tests check the folder itself.
     */
    private File thumbnails;
    /**
     * Kept so tearDown can put it back, because starting the main screen installs CrashReporter as
     * the default handler for the whole JVM.
     */
    private Thread.UncaughtExceptionHandler originalHandler;

    /**
     * Clearing the singleton only empties the in-memory list; stored preferences are left alone,
     * which is why tests that want a saved list call servers.save before starting the main screen.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        servers = ServerInfoManager.getInstance();
        servers.clear();
        thumbnails = new File(context.getFilesDir(), "thumbnails");
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    /**
     * Servers added while the first screen is running are written out when that screen is
     * destroyed, and a fresh screen reloads them after the in-memory list is cleared. The tutorial
     * hint shows only while the list is empty.
     */
    @Test
    public void listShowsServersAndSurvivesRestart() throws Exception {
        ActivityController<GPMobileMainActivity> first = startMain();
        TextView hint = (TextView) first.get().findViewById(R.id.textViewTutorial);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(context.getString(R.string.mes_tutrial_add_server), hint.getText().toString());

        ServerInfo panel1 = addServer("panel1", "10.0.0.5", "line A");
        panel1.setImagePath(writeJpeg(new File(thumbnails, "p1.jpg"), 320, 240).getPath());
        panel1.setHoldPassword(true);
        panel1.setPassword("secret");
        addServer("panel2", "10.0.0.6", "");
        // The stored password is checked after destroy because that is when the list reaches the
        // preferences; it must be present but not the plain text, and the next check shows it
        // reads back as the original.
        first.pause().stop().destroy();
        String stored = context.getSharedPreferences("ServerInformationList", Context.MODE_PRIVATE)
                .getString("Password0", "");
        assertFalse(stored.isEmpty());
        assertNotEquals("secret", stored);

        // Emptying the list before the restart proves that the counts and rows come from what was
        // stored, not from the singleton.
        servers.clear();
        GPMobileMainActivity main = startMain().get();
        assertEquals(2, servers.getCount());
        assertEquals("secret", servers.getServer(0).getPassword());
        hint = (TextView) main.findViewById(R.id.textViewTutorial);
        assertEquals(View.GONE, hint.getVisibility());
        View row = row(main, 0);
        assertEquals("panel1", text(row, R.id.textServerName));
        assertEquals("10.0.0.5", text(row, R.id.textIpAdress));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textIpAdress).getVisibility());
        assertEquals("line A", text(row, R.id.textComment));
        assertEquals(320, thumbnailBitmap(row).getWidth());
        // The second server has no image path, so its cell falls back to the bundled thumbnail
        // drawable.
        ImageView placeholder = (ImageView) row(main, 1).findViewById(R.id.serverThumbnail);
        assertEquals(R.drawable.thumbnail, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
    }

    /**
     * Adding a server runs the whole server info screen, covering field rejection as it happens
     * and the port range check. The saved result then reaches the grid through the activity
     * result.
     */
    @Test
    public void addServerThroughServerInfoScreen() {
        GPMobileMainActivity main = startMain().get();
        clickButton(main, R.string.menu_add);
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServerInfoActivity.class.getName(), add.intent.getComponent().getClassName());
        ServerInfoActivity info = Robolectric.buildActivity(ServerInfoActivity.class, add.intent).setup().get();

        EditText name = openRow(info, ServerInfoActivity.serverNameItem);
        name.setText("my panel");
        // The name field refuses this text outright and stays empty, rather than keeping it and
        // reporting an error later.
        assertEquals("", name.getText().toString());
        name.setText("panel1");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        EditText ip = openRow(info, ServerInfoActivity.ipAddressItem);
        ip.setText("10.0.0.x");
        assertEquals("", ip.getText().toString());
        ip.setText("10.0.0.5");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        openRow(info, ServerInfoActivity.portItem).setText("5000");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Port 5000 is one below the lower bound of 5001, so OK shows this toast and the port
        // dialog stays open with its title unchanged, letting the value be retyped in place.
        assertEquals("Enter a port from 5001 to 49140.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = latestDialog();
        assertTrue(again.isShowing());
        assertEquals(context.getString(R.string.port), String.valueOf(shadowOf(again).getTitle()));
        ((EditText) shadowOf(again).getView()).setText("5001");
        click(again, DialogInterface.BUTTON_POSITIVE);

        clickButton(info, R.string.dialog_ok);
        assertTrue(info.isFinishing());
        returnResult(main, add, info);
        assertEquals(1, servers.getCount());
        // The result carries the port typed last, 5001, showing the rejected 5000 was never
        // stored.
        assertEquals(5001, servers.getServer(0).getPort());
        assertEquals(View.GONE, main.findViewById(R.id.textViewTutorial).getVisibility());
        assertEquals("panel1", text(row(main, 0), R.id.textServerName));
    }

    /**
     * OK is refused twice without finishing the screen: first while the name is empty, then when
     * the name and address match a server already in the list. Cancel finishes with
     * RESULT_CANCELED and adds nothing.
     */
    @Test
    public void serverInfoScreenRefusesInvalidOrDuplicateAndCancelKeepsList() {
        addServer("panel1", "10.0.0.5", "");
        servers.save(context);
        GPMobileMainActivity main = startMain().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        ServerInfoActivity info = Robolectric.buildActivity(ServerInfoActivity.class, add.intent).setup().get();

        clickButton(info, R.string.dialog_ok);
        assertEquals(context.getString(R.string.err_msg_no_set_server_name), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        openRow(info, ServerInfoActivity.serverNameItem).setText("panel1");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        openRow(info, ServerInfoActivity.ipAddressItem).setText("10.0.0.5");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        clickButton(info, R.string.dialog_ok);
        assertEquals(context.getString(R.string.err_msg_already_regist_same_server_info),
                ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        clickButton(info, R.string.dialog_cancel);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
        assertEquals(1, servers.getCount());
    }

    /**
     * Editing through the context menu opens the same info screen, prefilled with the chosen
     * server.
     */
    @Test
    public void editServerFromContextMenuReplacesIt() {
        addServer("panel1", "10.0.0.5", "");
        addServer("panel2", "10.0.0.6", "line A");
        servers.save(context);
        GPMobileMainActivity main = startMain().get();
        ServerInfo before = servers.getServer(1);

        chooseContextItem(main, 1, R.id.context_edit);
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServerInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
        ServerInfoActivity info = Robolectric.buildActivity(ServerInfoActivity.class, edit.intent).setup().get();
        EditText comment = openRow(info, ServerInfoActivity.commentItem);
        assertEquals("line A", comment.getText().toString());
        comment.setText("line B");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The server object held by the manager still has the old comment after the dialog's OK,
        // so the screen edits its own copy until its own OK button is pressed.
        assertEquals("line A", before.getComment());
        clickButton(info, R.string.dialog_ok);
        returnResult(main, edit, info);

        // The count stays at two and the edited server stays at index 1, so the edit replaces the
        // entry in place instead of appending a new one.
        assertEquals(2, servers.getCount());
        assertEquals("panel2", servers.getServer(1).getName());
        assertEquals("10.0.0.6", servers.getServer(1).getIpAddress());
        assertEquals("line B", text(row(main, 1), R.id.textComment));
    }

    /**
     * A single delete removes the server and its thumbnail file, and later servers shift down.
     * Delete-all asks twice; after the first OK nothing is removed yet, and after the second the
     * list is empty and the whole thumbnails folder is gone.
     */
    @Test
    public void deleteOneServerThenAllAfterTwoConfirmations() throws Exception {
        File picture = writeJpeg(new File(thumbnails, "p1.jpg"), 320, 240);
        addServer("panel1", "10.0.0.5", "").setImagePath(picture.getPath());
        addServer("panel2", "10.0.0.6", "");
        addServer("panel3", "10.0.0.7", "");
        servers.save(context);
        GPMobileMainActivity main = startMain().get();

        chooseContextItem(main, 0, R.id.context_delete);
        assertEquals(context.getString(R.string.mes_server_delete), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, servers.getCount());
        assertEquals("panel2", servers.getServer(0).getName());
        assertFalse(picture.exists());

        chooseContextItem(main, 0, R.id.context_all_delete);
        assertEquals(context.getString(R.string.mes_all_server_delete1), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, servers.getCount());
        assertEquals(context.getString(R.string.mes_all_delete2), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, servers.getCount());
        assertFalse(thumbnails.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewTutorial).getVisibility());
    }

    /**
     * Picking an image sends an ACTION_GET_CONTENT request for images. The result is stored as a
     * fresh JPEG inside the thumbnails folder, and the old thumbnail is deleted.
     */
    @Test
    public void pickedImageBecomesServerThumbnail() throws Exception {
        File old = writeJpeg(new File(thumbnails, "old.jpg"), 160, 120);
        addServer("panel1", "10.0.0.5", "").setImagePath(old.getPath());
        servers.save(context);
        GPMobileMainActivity main = startMain().get();

        chooseContextItem(main, 0, R.id.context_image);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File photo = writeJpeg(new File(context.getCacheDir(), "photo.jpg"), 1280, 960);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        File thumbnail = new File(servers.getServer(0).getImagePath());
        assertEquals(thumbnails, thumbnail.getParentFile());
        byte[] jpeg = Files.readAllBytes(thumbnail.toPath());
        // These two bytes are the start-of-image marker every JPEG file begins with, so the stored
        // thumbnail is a re-encoded JPEG and not a raw copy.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap decoded = BitmapFactory.decodeFile(thumbnail.getPath());
        // The 1280 by 960 photo comes back as 320 by 240, each side a quarter of the original, and
        // the grid cell shows a bitmap of that width.
        assertEquals(320, decoded.getWidth());
        assertEquals(240, decoded.getHeight());
        assertFalse(old.exists());
        assertEquals(320, thumbnailBitmap(row(main, 0)).getWidth());

        // A text file handed back as the picked image only produces a toast; the server keeps the
        // thumbnail path set by the earlier pick.
        File notImage = new File(context.getCacheDir(), "notes.txt");
        Files.write(notImage.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        assertEquals(context.getString(R.string.mes_not_image_file), ShadowToast.getTextOfLatestToast());
        assertEquals(thumbnail.getPath(), servers.getServer(0).getImagePath());
    }

    /**
     * Export needs mounted external storage and writes the list as XML plus a thumbnails copy
     * beside it. Import asks for confirmation, restores both, and leaves the current list alone
     * when the file is malformed or missing.
     */
    @Test
    public void exportAndImportServerListWithThumbnails() throws Exception {
        addServer("panel1", "10.0.0.5", "line A").setImagePath(
                writeJpeg(new File(thumbnails, "p1.jpg"), 320, 240).getPath());
        addServer("panel2", "10.0.0.6", "");
        servers.save(context);
        GPMobileMainActivity main = startMain().get();

        chooseMenuItem(main, R.id.menu_export);
        // External storage starts out not mounted under Robolectric, so the first export attempt
        // only reports that no media is found.
        assertEquals(context.getString(R.string.mes_media_not_found), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chooseMenuItem(main, R.id.menu_export);
        File exportDir = new File(Environment.getExternalStorageDirectory(), "ExampleRemoteHMI");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.mes_export_server)));
        File xml = new File(exportDir, "ServerInfo.xml");
        assertTrue(xml.isFile());
        assertTrue(new File(exportDir, "thumbnails/p1.jpg").isFile());

        // Both the list and the local thumbnails are wiped, so the import has to bring back the
        // entries and also copy the image into the private thumbnails folder.
        servers.clear();
        ServerListTransfer.deleteRecursive(thumbnails.getPath());
        chooseMenuItem(main, R.id.menu_import);
        assertEquals(context.getString(R.string.mes_confirm_import), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.mes_import_server), ShadowToast.getTextOfLatestToast());
        assertEquals(2, servers.getCount());
        ServerInfo imported = servers.getServer(0);
        assertEquals("panel1", imported.getName());
        assertEquals("10.0.0.5", imported.getIpAddress());
        assertEquals("line A", imported.getComment());
        assertEquals(new File(thumbnails, "p1.jpg").getPath(), imported.getImagePath());
        assertTrue(new File(imported.getImagePath()).isFile());

        // The closing tag is misspelt on purpose, so the XML fails to parse.
        Files.write(xml.toPath(), "<serverList><server id=\"0\"><name>x</nam>".getBytes(StandardCharsets.UTF_8));
        chooseMenuItem(main, R.id.menu_import);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.mes_invalid_format), ShadowToast.getTextOfLatestToast());
        assertTrue(xml.delete());
        chooseMenuItem(main, R.id.menu_import);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.mes_file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(2, servers.getCount());
    }

    /**
     * The about dialog shows the app name and version on two lines, plus texts read from raw
     * resources. The help dialog shows four raw texts, and its neutral button opens the support
     * address in a viewer.
     */
    @Test
    public void aboutShowsVersionAndTextsHelpShowsNotesAndOpensFaq() {
        GPMobileMainActivity main = startMain().get();
        chooseMenuItem(main, R.id.menu_info);
        AlertDialog about = latestDialog();
        assertEquals(context.getString(R.string.app_name) + "\nVersion 1.0", text(about, R.id.textViewVersion));
        assertEquals(raw(R.raw.about), text(about, R.id.textViewAbout));
        assertEquals(raw(R.raw.policy), text(about, R.id.textViewPolicy));

        clickButton(main, R.string.dialog_title_help);
        AlertDialog help = latestDialog();
        assertEquals(raw(R.raw.note_server), text(help, R.id.help_text_memo_server));
        assertEquals(raw(R.raw.note_client), text(help, R.id.help_text_memo_client));
        assertEquals(raw(R.raw.limitation_server), text(help, R.id.help_text_limit_server));
        assertEquals(raw(R.raw.limitation_client), text(help, R.id.help_text_limit_client));
        click(help, DialogInterface.BUTTON_NEUTRAL);
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(context.getString(R.string.support_url), faq.getDataString());
    }

    /**
     * The settings screen checks each number against its range with a toast and leaves the stored
     * value as it was when the input is refused. Summaries show the accepted value in brackets.
     * Turning off ShowIp hides the address in grid cells once the settings result is handed back.
     */
    @Test
    public void settingsCheckRangesShowValuesAndShowIpSwitchReachesList() {
        addServer("panel1", "10.0.0.5", "");
        servers.save(context);
        GPMobileMainActivity main = startMain().get();
        IntentForResult open = openSettings(main);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The snapshot folder summary depends on external storage, which is not mounted yet at
        // this point.
        assertEquals(context.getString(R.string.mes_media_not_found), settings.snapshotPathPreference.getSummary());

        enterValue(settings, settings.portPreference, "");
        assertEquals("Enter a port from 5001 to 49140.", ShadowToast.getTextOfLatestToast());
        // 5000 is below the lowest port, 5001, so the field keeps its previous text, 10000.
        enterValue(settings, settings.portPreference, "5000");
        assertEquals("10000", settings.portPreference.getText());
        // 49140 is the highest port accepted, so it is stored and shown in the summary.
        enterValue(settings, settings.portPreference, "49140");
        assertEquals("49140", prefs.getString("port", null));
        assertTrue(settings.portPreference.getSummary().toString().endsWith("[ 49140 ]"));

        enterValue(settings, settings.searchWaitPreference, "0");
        assertEquals("Enter a wait time from 1 to 30 seconds.", ShadowToast.getTextOfLatestToast());
        enterValue(settings, settings.searchWaitPreference, "30");
        assertTrue(settings.searchWaitPreference.getSummary().toString().endsWith("[ 30 s ]"));
        // 61 is one past the 60-second limit, so the timeout keeps its earlier value of 5.
        enterValue(settings, settings.connectTimeoutPreference, "61");
        assertEquals("Enter a timeout from 1 to 60 seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals("5", settings.connectTimeoutPreference.getText());
        enterValue(settings, settings.connectTimeoutPreference, "1");
        assertTrue(settings.connectTimeoutPreference.getSummary().toString().endsWith("[ 1 s ]"));

        clickPreference(settings, settings.getPreferenceScreen().findPreference("ShowIp"));
        assertFalse(prefs.getBoolean("ShowIp", true));
        settings.onBackPressed();
        returnResult(main, open, settings);
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.textIpAdress).getVisibility());

        // The screen reads the storage state when it is created, so it is rebuilt after mounting
        // to see the summary change to a folder on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VeltezaRemoteHMI",
                settings.snapshotPathPreference.getSummary());
    }

    /**
     * The password preference is found by type, since the screen offers no key for it here. A
     * value the password rule rejects and a confirmation that does not match each give a toast and
     * leave the gate's password unchanged; only a matching valid pair replaces it.
     */
    @Test
    public void passwordPreferenceChangesAppPassword() {
        LicenseGuard.getInstance().savePassword("Abcdef1!x", context);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Preference password = null;
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            if (settings.getPreferenceScreen().getPreference(i) instanceof PasswordPreference) {
                password = settings.getPreferenceScreen().getPreference(i);
            }
        }
        assertNotNull(password);

        changePassword(settings, password, "abcdefgh", "abcdefgh");
        assertEquals(context.getString(R.string.mes_invalid_password), ShadowToast.getTextOfLatestToast());
        changePassword(settings, password, "Xyz9$abcd", "Xyz9$abce");
        assertEquals(context.getString(R.string.mes_pass_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("Abcdef1!x", gatePassword());
        changePassword(settings, password, "Xyz9$abcd", "Xyz9$abcd");
        assertEquals("Xyz9$abcd", gatePassword());
    }

    /**
     * The log fragment starts hidden. Switching the debug window setting on shows it only after
     * the main screen has got the result, been resumed and drained its looper.
     */
    @Test
    public void debugWindowFollowsSetting() {
        ActivityController<GPMobileMainActivity> controller = startMain();
        GPMobileMainActivity main = controller.get();
        Fragment log = main.getSupportFragmentManager().findFragmentById(R.id.logFragment);
        assertNotNull(log);
        assertTrue(log.isHidden());

        IntentForResult open = openSettings(main);
        // The main screen is paused while settings are open and resumed after the result,
        // following the real order of lifecycle calls around a started activity.
        controller.pause();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
        clickPreference(settings, settings.getPreferenceScreen().findPreference("debugwindow"));
        settings.onBackPressed();
        returnResult(main, open, settings);
        controller.resume();
        idle();
        assertFalse(log.isHidden());
    }

    /**
     * The recording handler must be installed before the main screen starts, so that CrashReporter
     * finds it as the handler to pass crashes on to. Calling the handler directly writes the error
     * log and then forwards the same throwable.
     */
    @Test
    public void uncaughtExceptionWritesErrorLogThenReachesPreviousHandler() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        GPMobileMainActivity main = startMain().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReporter);

        RuntimeException crash = new RuntimeException("crash for the log");
        handler.uncaughtException(Thread.currentThread(), crash);
        // The log goes to log/ErrorLog.txt under the app's external files directory.
        File log = new File(main.getExternalFilesDir(null), "log/ErrorLog.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("crash for the log"));
        // The log names the running test as class#method, taken from the crash's stack trace.
        assertTrue(text.contains("MainScreenTest#uncaughtExceptionWritesErrorLogThenReachesPreviousHandler"));
        assertSame(crash, passedOn[0]);
    }

    /**
     * setup runs create, start and resume, and idling afterwards runs anything the screen posted
     * while starting, such as filling the grid.
     */
    private static ActivityController<GPMobileMainActivity> startMain() {
        ActivityController<GPMobileMainActivity> controller =
                Robolectric.buildActivity(GPMobileMainActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails at once unless the manager returns STATUS_OK, so a duplicate or invalid seed stops the
     * test here. The server is only added in memory; callers save it when a fresh screen must read
     * it from storage.
     */
    private ServerInfo addServer(String name, String ip, String comment) {
        ServerInfo server = servers.newServerInfo();
        server.setName(name);
        server.setIpAddress(ip);
        server.setComment(comment);
        assertEquals(ResultCode.STATUS_OK, servers.addServer(server));
        return server;
    }

    /**
     * Writes a blank ARGB bitmap as a JPEG at quality 90, creating parent folders first, so tests
     * get a real decodable image of the given size.
     */
    private static File writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The grid cell of a server as the grid lays it out. */
    private static View row(GPMobileMainActivity main, int position) {
        GridView grid = (GridView) main.findViewById(R.id.gridViewServerList);
        // The grid only has children after a layout pass, so pending work runs first.
        idle();
        // Children are indexed from the first visible cell, so subtracting it turns a list
        // position into a child index. A position that is not on screen gives null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static Bitmap thumbnailBitmap(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.serverThumbnail);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Long-press menu of a grid cell: opens it for that cell and picks the item. */
    private static void chooseContextItem(GPMobileMainActivity main, int position, int itemId) {
        GridView grid = (GridView) main.findViewById(R.id.gridViewServerList);
        // Robolectric shows the context menu as a dialog whose list items are the MenuItems, so
        // the wanted item is found by id and clicked like a row.
        assertTrue(grid.showContextMenuForChild(row(main, position)));
        ListView items = latestDialog().getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                items.performItemClick(items.getChildAt(i), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + itemId);
    }

    /**
     * Calls the menu handler directly with a fake item, so the item does not need to be visible in
     * the action bar.
     */
    private static void chooseMenuItem(Activity activity, int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    private static IntentForResult openSettings(GPMobileMainActivity main) {
        chooseMenuItem(main, R.id.menu_settings);
        // Checking the component class guards the later steps, which build SettingActivity from
        // this same intent.
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), open.intent.getComponent().getClassName());
        return open;
    }

    /** Hands the result of a finished screen back to the main screen that started it. */
    private static void returnResult(GPMobileMainActivity main, IntentForResult started, Activity finished) {
        // Only a finishing screen has a final result code, so this assert catches a screen that
        // refused to close.
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Taps a row of the server info screen and returns the input field of its edit dialog. */
    private static EditText openRow(ServerInfoActivity info, int position) {
        // Row positions are the ServerInfoActivity item constants, and the same number serves as
        // the row id. The edit dialog's custom view is the EditText itself, which is what gets
        // returned.
        ListView list = (ListView) info.findViewById(R.id.listView_server_info);
        idle();
        list.performItemClick(list.getChildAt(position), position, position);
        return (EditText) shadowOf(latestDialog()).getView();
    }

    private static void clickButton(Activity activity, int textId) {
        // Buttons are found by their visible label anywhere in the decor view, so the lookup works
        // wherever the layout puts them.
        Button button = findButton(activity.getWindow().getDecorView(), activity.getString(textId));
        assertNotNull(button);
        button.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first button whose text matches exactly, or null when
     * none does.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickPreference(SettingActivity settings, Preference preference) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity, because the adapter holds the very Preference objects from the
            // screen. A preference on a nested screen is not listed and fails the test.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("preference not listed: " + preference);
    }

    /** Opens an edit preference's dialog, types the value and presses OK. */
    private static void enterValue(SettingActivity settings, EditTextPreference preference, String value) {
        clickPreference(settings, preference);
        // Types into the dialog's edit field before pressing OK, so the preference's checks see
        // the new text.
        preference.getEditText().setText(value);
        click((AlertDialog) preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void changePassword(SettingActivity settings, Preference preference, String password,
            String confirmation) {
        clickPreference(settings, preference);
        // The dialog exists only once the click has opened it, so it is looked up after
        // clickPreference.
        AlertDialog dialog = (AlertDialog) ((DialogPreference) preference).getDialog();
        ((EditText) dialog.findViewById(R.id.newPasswordEdit)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirmPasswordEdit)).setText(confirmation);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The app password as the start gate reads it on its next start. */
    private static String gatePassword() {
        // A new gate screen is built on each call, so the value comes from what the gate reads in
        // at start and not from a cached copy.
        return Robolectric.buildActivity(AppPasswordActivity.class).setup().get().applicationPassword;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static AlertDialog latestDialog() {
        // Cast to AlertDialog because every dialog these tests open is one; any other kind would
        // throw here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // The message can be a CharSequence or null, so String.valueOf turns it into comparable
        // text.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Decodes raw resources as UTF-8 through the same LicenseGuard reader, so the expected text is
     * built the same way each time it is compared.
     */
    private String raw(int id) {
        return LicenseGuard.getInstance().readStream(context.getResources().openRawResource(id), "UTF-8").toString();
    }
}
