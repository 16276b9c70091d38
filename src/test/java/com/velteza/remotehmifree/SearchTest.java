package com.velteza.remotehmifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Searching for panels (issue 6) against the stand-in panel on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Application context shared by every helper that reads or writes default preferences or the
     * Wi-Fi service; it is set again before each test.
     */
    private Context context;

    @Before
    public void pointSearchAtLoopback() {
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so an activity built afterwards reads these values;
        // searchWaitTime is stored as the string "1", like every preference this test writes.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("searchAddress", "127.0.0.1")
                .putString("searchWaitTime", "1")
                .commit();
        // Empties the singleton list, so counts below start at zero unless a test fills it.
        ServerInfoManager.getInstance().clear();
    }

    @Test
    public void autoRegistrationAddsEachPanelFound() throws Exception {
        // A fixed MAC on the shadow Wi-Fi connection lets the test check that the search request
        // carries it; the panel logs it lowercase without colons, as the assertion below expects.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("12:34:56:78:9a:bc");
        shadowOf(wifiManager()).setConnectionInfo(wifi);
        try (Panel panel = new Panel("--name", "Line_A")) {
            // The app's "port" preference is the UDP port its search is sent to, so it takes the
            // panel's searchPort rather than its session port.
            setSearchPort(panel.searchPort);
            // One server is already stored, so only the adapter's refresh can show the new one.
            fillServerList(1);
            // Saving before the activity is built makes the grid start with this one server.
            ServerInfoManager.getInstance().save(context);
            GPMobileMainActivity main = Robolectric.buildActivity(GPMobileMainActivity.class).setup().get();
            GridView grid = main.findViewById(R.id.gridViewServerList);
            assertEquals(1, grid.getChildCount());

            // The progress dialog stays open for the search wait; once it closes, the replies have
            // been handled.
            ProgressDialog progress = clickAutoRegistration(main);
            awaitClosed(progress);

            assertTrue("the request carries the device's MAC", panel.log().contains("mac 123456789abc"));
            // The new panel lands at index 1, after the pre-filled server at index 0.
            assertEquals(2, ServerInfoManager.getInstance().getCount());
            ServerInfo server = ServerInfoManager.getInstance().getServer(1);
            assertEquals("Line_A", server.getName());
            assertEquals("127.0.0.1", server.getIpAddress());
            assertEquals(panel.port, server.getPort());
            // The panel's MAC becomes the server's comment, in the uppercase form that panelMac
            // builds from the log.
            assertEquals(panelMac(panel), server.getComment());
            // One more idle lets the adapter refresh reach the grid before its child count is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("the list shows the new server", 2, grid.getChildCount());
            assertEquals("1 server(s) registered.", latestAlertMessage());
        }
    }

    @Test
    public void autoRegistrationRefusesOrFindsNothing() throws Exception {
        try (Panel panel = new Panel("--name", "Line B")) {
            setSearchPort(panel.searchPort);
            GPMobileMainActivity main = Robolectric.buildActivity(GPMobileMainActivity.class).setup().get();

            // With Wi-Fi off, the menu action must stop at an alert before any progress dialog
            // opens.
            wifiManager().setWifiEnabled(false);
            main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_autoregist));
            assertEquals("Wi-Fi is not available.", latestAlertMessage());
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            wifiManager().setWifiEnabled(true);
            // One hundred servers fill the list, as the 99-plus-one test below also shows, so the
            // action refuses even with Wi-Fi on.
            fillServerList(100);
            main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_autoregist));
            assertEquals("No more servers can be registered.", latestAlertMessage());
            assertFalse("a full list starts no search", ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            // A panel whose name has a space fails ServerInfo.validateName and is not registered.
            ServerInfoManager.getInstance().clear();
            awaitClosed(clickAutoRegistration(main));
            // The panel did reply, so the empty list comes from the app rejecting the name and not
            // from a lost reply.
            assertTrue(panel.await("-> server info", 2000));
            assertEquals(0, ServerInfoManager.getInstance().getCount());
            // The tutorial text stays visible while the list is empty.
            assertEquals(View.VISIBLE, main.findViewById(R.id.textViewTutorial).getVisibility());

            // A port with nothing listening gets no reply, which ends in a toast rather than an
            // alert.
            setSearchPort(freeUdpPort());
            awaitClosed(clickAutoRegistration(main));
            assertEquals("No servers found.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void autoRegistrationStopsWhenTheListFills() throws Exception {
        // A two-second wait leaves time to inject a second request after the panel logs the first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("searchWaitTime", "2").commit();
        try (Panel panel = new Panel("--name", "Line_C")) {
            setSearchPort(panel.searchPort);
            GPMobileMainActivity main = Robolectric.buildActivity(GPMobileMainActivity.class).setup().get();
            fillServerList(99);

            ProgressDialog progress = clickAutoRegistration(main);
            // A second reply while the search waits: the list has room for only one of the two.
            assertTrue(panel.await("<- search request", 5000));
            // Sending a request of our own makes the panel send a second server-info reply while
            // the app's search is still waiting; idleUntil holds until the panel has logged both
            // replies.
            sendSearchRequest(panel.searchPort);
            idleUntil(() -> count(panel.log(), "-> server info") == 2, 5000);
            awaitClosed(progress);

            // Both replies name Line_C, yet only one is added: the list stops at 100 entries, and
            // the alert adds the full-list line.
            assertEquals(100, ServerInfoManager.getInstance().getCount());
            assertEquals("Line_C", ServerInfoManager.getInstance().getServer(99).getName());
            assertEquals("1 server(s) registered.\nThe server list is full.", latestAlertMessage());
        }
    }

    @Test
    public void searchListsEachPanelAndThePickedOneFillsTheForm() throws Exception {
        GPMobileMainActivity main = Robolectric.buildActivity(GPMobileMainActivity.class).setup().get();
        // ButtonAddClicked(null) starts the add-server form by intent; building ServerInfoActivity
        // from that same intent opens the form as the app would.
        main.ButtonAddClicked(null);
        Intent add = shadowOf(main).getNextStartedActivity();
        ServerInfoActivity form = Robolectric.buildActivity(ServerInfoActivity.class, add).setup().get();

        setSearchPort(freeUdpPort());
        awaitClosed(clickSearch(form));
        assertEquals("No servers found.", ShadowToast.getTextOfLatestToast());

        // The loopback broadcast address lets one request reach both panels, which share a search
        // port.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("searchAddress", "127.255.255.255").commit();
        try (Panel first = new Panel("--name", "Line_D");
             Panel second = new Panel("--name", "Line_E", "--search-port", "" + first.searchPort,
                     "--bind", "127.0.0.2", "--address", "127.0.0.2")) {
            setSearchPort(first.searchPort);
            awaitClosed(clickSearch(form));

            AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(found.isShowing());
            assertEquals("Search servers", shadowOf(found).getTitle().toString());
            ListView entries = found.getListView();
            assertEquals(2, entries.getCount());
            int pick = "Line_E\n127.0.0.2".equals(entries.getItemAtPosition(0)) ? 0 : 1;
            assertEquals("Line_D\n127.0.0.1", entries.getItemAtPosition(1 - pick));
            assertEquals("Line_E\n127.0.0.2", entries.getItemAtPosition(pick));
            // Clicking an entry must close the list dialog and copy that panel's name, address,
            // port and MAC into the form's rows.
            entries.performItemClick(null, pick, pick);
            assertFalse(found.isShowing());

            assertEquals("Line_E", rowText(form, ServerInfoActivity.serverNameItem));
            assertEquals("127.0.0.2", rowText(form, ServerInfoActivity.ipAddressItem));
            assertEquals("" + second.port, rowText(form, ServerInfoActivity.portItem));
            assertEquals(panelMac(second), rowText(form, ServerInfoActivity.commentItem));

            // OK saves the form; the saved server is the only one in the list that was cleared
            // before the test.
            clickButton(form, R.string.dialog_ok);
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            assertEquals(1, ServerInfoManager.getInstance().getCount());
            assertEquals("Line_E", ServerInfoManager.getInstance().getServer(0).getName());
        }
    }

    @Test
    public void cancelStopsTheSearch() throws Exception {
        // A 30 s wait against the 5 s allowed for the toast shows that the search ended through
        // the cancel and not through the wait running out.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("searchWaitTime", "30").commit();
        // No panel listens on this port, so the search can end only by its wait or by the cancel.
        int searchPort = freeUdpPort();
        setSearchPort(searchPort);
        GPMobileMainActivity main = Robolectric.buildActivity(GPMobileMainActivity.class).setup().get();

        ProgressDialog progress = clickAutoRegistration(main);
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The search reports its end and frees its reply port long before its 30 s wait is over.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("No servers found.", ShadowToast.getTextOfLatestToast());
        // The reply port is one above the search port; isFree succeeds only once nothing holds it.
        idleUntil(() -> isFree(searchPort + 1), 2000);
    }

    /**
     * Returns the system service whose shadow the Wi-Fi tests configure.
     */
    private WifiManager wifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private void setSearchPort(int port) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("port", "" + port).commit();
    }

    /**
     * Right after the click, the latest dialog must be the progress dialog; if an alert had been
     * shown instead, the cast would throw, which is why the refusal cases call
     * onOptionsItemSelected directly.
     */
    private static ProgressDialog clickAutoRegistration(GPMobileMainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_autoregist));
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static ProgressDialog clickSearch(ServerInfoActivity form) {
        // The search button is found by its label, so this fails if the form shows no such button.
        clickButton(form, R.string.search_server);
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Finds views by their visible text from the string resource; asserting exactly one match
     * keeps the click from landing on another view with the same label.
     */
    private static void clickButton(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /** The value shown in one row of the add-server form. */
    private static String rowText(ServerInfoActivity form, int position) {
        ListView list = form.findViewById(R.id.listView_server_info);
        // A null convertView makes the adapter build a fresh row, so the text comes from its data
        // even for rows not on screen; trim drops padding around the value.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textView_subitem)).getText().toString().trim();
    }

    private static void fillServerList(int count) {
        for (int i = 0; i < count; i++) {
            ServerInfo info = ServerInfoManager.getInstance().newServerInfo();
            info.setName("Server" + i);
            info.setIpAddress("10.0.0." + (i + 1));
            assertEquals(ResultCode.STATUS_OK, ServerInfoManager.getInstance().addServer(info));
        }
    }

    /** The MAC the panel reports (from its log), as the app shows it. */
    private static String panelMac(Panel panel) {
        // Takes the first server-info entry's twelve lowercase hex digits and uppercases them, so
        // "0a1b2c3d4e5f" becomes "0A1B2C3D4E5F".
        Matcher m = Pattern.compile("-> server info .* mac ([0-9a-f]{12})").matcher(panel.log());
        assertTrue(m.find());
        return m.group(1).toUpperCase();
    }

    /** A search request as the client sends it: header 0/1 with a 28-byte login body. */
    private static void sendSearchRequest(int port) throws IOException {
        // 60 little-endian bytes: the signature in bytes 0 to 7, 32 at offset 12 as the header
        // length, 28 at offset 16 as the body length, and group 0 and id 1 in bytes 20 and 21; the
        // 28 body bytes from offset 32 stay zero.
        byte[] request = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN)
                .put("PRHMI001".getBytes(StandardCharsets.US_ASCII))
                .putInt(12, 32).putInt(16, 28).put(20, (byte) 0).put(21, (byte) 1)
                .array();
        // An unbound socket sends from an ephemeral port, and try-with-resources closes it after
        // the single send.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName("127.0.0.1"), port));
        }
    }

    private static void awaitClosed(Dialog progress) {
        // Checking for null first makes a click that opened no dialog fail here, not inside the
        // loop.
        assertNotNull(progress);
        idleUntil(() -> !progress.isShowing(), 10000);
    }

    /**
     * Each pass idles the main looper so posted work runs, then checks the condition, then sleeps
     * 20 ms to let the search and the panel progress. The timeout is only checked after a failed
     * check, so a condition that already holds passes even with a zero limit.
     */
    private static void idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Requiring the alert to still be showing stops an earlier, dismissed alert from
        // satisfying the assertion.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so n occurrences always give n + 1 pieces:
        // "x-> server info" gives 2 pieces, so the count is 1, and "" gives 0. Pattern.quote makes
        // the text match literally.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static boolean isFree(int udpPort) {
        // Binding succeeds only if no socket holds the port, and the try closes the socket at
        // once.
        try (DatagramSocket socket = new DatagramSocket(udpPort)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int freeUdpPort() throws IOException {
        // Port 0 lets the system choose a free port; the socket is closed on return, so nothing
        // answers on that port, which the no-reply cases rely on.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
