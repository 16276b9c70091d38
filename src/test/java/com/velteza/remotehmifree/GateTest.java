/*
 * Drives AppPasswordActivity end to end under Robolectric, with DialogShadow installed so managed
 * dialogs have their views before they are prepared. Each test seeds the default SharedPreferences
 * keys and the ServerInfoManager singleton, then launches the gate with start. It reads the newest
 * dialog and presses that dialog's own buttons; click idles the main looper after each press so
 * the gate's delayed next dialog is up before the next assertion. The tests cover policy
 * agreement, password creation, login with remember, lockout and reset, password age, and the
 * trial window.
 */
package com.velteza.remotehmifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 4: the start gate. AppPasswordActivity is started as the launcher starts it, and its
 * dialogs are answered with their own buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DialogShadow.class)
public class GateTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Mixes upper and lower case, a digit and a symbol in nine characters; the refused samples
     * below lack these.
     */
    private static final String PASSWORD = "Abcdef1!x";
    /**
     * A second strong value different from PASSWORD, so a renewal can be seen to replace the old
     * one.
     */
    private static final String NEW_PASSWORD = "Xyz9$abcd";

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The singleton keeps its servers between tests, so it is emptied before each one.
        ServerInfoManager.getInstance().clear();
    }

    @Test
    public void policyDisagreeClosesAgreeStartsTrialAndAsksNewPassword() {
        AppPasswordActivity gate = start();
        AlertDialog policy = latestDialog();
        assertEquals(context.getString(R.string.dialog_title_policy), title(policy));
        // The policy dialog must show the raw policy resource, read as UTF-8, word for word in one
        // TextView.
        String policyText = LicenseGuard.getInstance()
                .readStream(context.getResources().openRawResource(R.raw.policy), "UTF-8").toString();
        assertTrue(showsText(policy.getWindow().getDecorView(), policyText));

        // Disagreeing writes AgreePolicy and closes the gate.
        click(policy, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.contains("AgreePolicy"));
        // With contains checked first, a default of true proves false was written, not merely
        // absent.
        assertFalse(prefs.getBoolean("AgreePolicy", true));
        assertTrue(gate.isFinishing());

        gate = start();
        // before and the time read after the click bracket TrialStatTime, so it must be stamped
        // during this click; e.g. 1000 <= 1005 <= 1010 passes.
        long before = System.currentTimeMillis();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        long trialStart = prefs.getLong("TrialStatTime", 0);
        assertTrue(prefs.getBoolean("AgreePolicy", false));
        assertTrue(trialStart >= before && trialStart <= System.currentTimeMillis());
        // The confirm field is present only in the new-password dialog; other tests assert it is
        // absent from the login dialog.
        assertNotNull(latestDialog().findViewById(R.id.confirmPasswordEdit));
        assertFalse(gate.isFinishing());
    }

    @Test
    public void newPasswordMustBeStrongAndConfirmed() {
        agreePolicy();
        AppPasswordActivity gate = start();

        // Eight lowercase letters are refused even when both fields match.
        setNewPassword("abcdefgh", "abcdefgh");
        assertEquals(context.getString(R.string.mes_invalid_password), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // A strong password with a mismatched confirmation gets the not-match message instead.
        setNewPassword(PASSWORD, PASSWORD + "2");
        assertEquals(context.getString(R.string.mes_pass_not_match), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the error is dismissed, the gate shows the new-password dialog again with its
        // field cleared.
        assertEquals("", text(latestDialog(), R.id.newPasswordEdit));
        // No activity started so far: refused passwords never reach the main screen.
        assertNull(shadowOf(gate).getNextStartedActivity());

        setNewPassword(PASSWORD, PASSWORD);
        assertOpensMainScreen(gate);
        // Defaulting to PASSWORD makes a missing key fail too, so this proves the value is stored,
        // and stored in a form other than plain text.
        assertNotEquals(PASSWORD, prefs.getString("ApplicationPassword", PASSWORD));
        // A fresh gate recovers the original value from the stored form into applicationPassword.
        assertEquals(PASSWORD, start().applicationPassword);
        // With a password saved, the next launch shows the login dialog, which lacks the confirm
        // field.
        assertNull(latestDialog().findViewById(R.id.confirmPasswordEdit));
    }

    @Test
    public void rightPasswordOpensMainScreenAndRememberPrefillsNextStart() {
        // Age 0: a fresh password, so no renewal prompt follows login.
        savePassword(0);
        AppPasswordActivity gate = start();
        assertEquals(context.getString(R.string.dialog_title_app_password), title(latestDialog()));

        enterPassword("wrong", false);
        assertEquals(context.getString(R.string.mes_wrong_password), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The login dialog returns with its password field, which also uses the newPasswordEdit
        // id, emptied.
        assertEquals("", text(latestDialog(), R.id.newPasswordEdit));
        enterPassword(PASSWORD, true);
        assertOpensMainScreen(gate);

        gate = start();
        // Remember prefills the field on the next launch and leaves the checkbox ticked.
        assertEquals(PASSWORD, text(latestDialog(), R.id.newPasswordEdit));
        assertTrue(((CheckBox) latestDialog().findViewById(0)).isChecked());
        // Logging in with remember off clears the prefill, as the last launch checks.
        enterPassword(PASSWORD, false);
        assertOpensMainScreen(gate);
        start();
        assertEquals("", text(latestDialog(), R.id.newPasswordEdit));
    }

    @Test
    public void tooManyWrongPasswordsOfferResetOfPasswordServersAndThumbnails() throws Exception {
        // A saved server and a file under thumbnails are seeded so that the reset can be seen
        // wiping both.
        savePassword(0);
        ServerInfo server = ServerInfoManager.getInstance().newServerInfo();
        server.setName("panel1");
        ServerInfoManager.getInstance().addServer(server);
        ServerInfoManager.getInstance().save(context);
        File thumbnails = new File(context.getFilesDir(), "thumbnails");
        thumbnails.mkdirs();
        new File(thumbnails, "a.jpg").createNewFile();

        AppPasswordActivity gate = start();
        missAllAttempts();
        // Negative on the reset prompt closes the gate.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gate.isFinishing());

        // The miss count starts over on each launch, since ten more misses are again needed to
        // reach the reset prompt.
        start();
        missAllAttempts();
        // Positive on the reset prompt wipes the password, the server list and the thumbnails.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The password becomes an empty string; a removed key would return the null default and
        // fail here.
        assertEquals("", prefs.getString("ApplicationPassword", null));
        // Reloading from storage shows the list was cleared on disk, not only in memory.
        ServerInfoManager.getInstance().load(context);
        assertEquals(0, ServerInfoManager.getInstance().getCount());
        // The directory is gone, not merely emptied.
        assertFalse(thumbnails.exists());
        // The gate then asks for a new password.
        assertNotNull(latestDialog().findViewById(R.id.confirmPasswordEdit));
    }

    @Test
    public void passwordOlderThan90DaysMustBeChangedOrContinued() {
        // 91 days old: one day past the 90-day limit in the test's name.
        savePassword(91 * DAY);
        AppPasswordActivity gate = start();
        enterPassword(PASSWORD, false);
        AlertDialog renewal = latestDialog();
        // Renewal reuses the new-password layout, with the renewal message at the start of the
        // requirement text and the positive button labelled dialog_change.
        assertTrue(text(renewal, R.id.passwordRequirement).startsWith(context.getString(R.string.mes_password_renew)));
        assertEquals(context.getString(R.string.dialog_change),
                renewal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        setNewPassword("weak", "weak");
        assertEquals(context.getString(R.string.mes_password_renewfail), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the failure, the very same renewal dialog instance returns, as DialogShadow's
        // per-id cache allows.
        assertSame(renewal, latestDialog());
        setNewPassword(NEW_PASSWORD, NEW_PASSWORD);
        assertOpensMainScreen(gate);
        // The new password is now the one the gate loads.
        assertEquals(NEW_PASSWORD, start().applicationPassword);

        // PASSWORD is saved again, overwriting NEW_PASSWORD, and aged past the limit.
        savePassword(91 * DAY);
        gate = start();
        enterPassword(PASSWORD, false);
        // Negative continues with the old password: the main screen opens, PasswordLastUpdate is
        // set to now, and the password stays the same.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertOpensMainScreen(gate);
        assertTrue(System.currentTimeMillis() - prefs.getLong("PasswordLastUpdate", 0) < DAY);
        assertEquals(PASSWORD, start().applicationPassword);
    }

    /**
     * LicenseGuard.isTrialExpired reads TrialStatTime (written when the policy is agreed) and ends
     * the trial 30 days after it, or at once when it lies in the future.
     */
    @Test
    public void trialEndsThirtyDaysAfterPolicyAgreement() {
        savePassword(0);
        // 29 days after agreement: still inside the trial, so login is offered.
        prefs.edit().putLong("TrialStatTime", System.currentTimeMillis() - 29 * DAY).commit();
        start();
        assertEquals(context.getString(R.string.dialog_title_app_password), title(latestDialog()));

        // A start time one day in the future counts as expired.
        prefs.edit().putLong("TrialStatTime", System.currentTimeMillis() + DAY).commit();
        start();
        assertEquals(context.getString(R.string.mes_trial_expired), message(latestDialog()));

        // 31 days after agreement: expired.
        prefs.edit().putLong("TrialStatTime", System.currentTimeMillis() - 31 * DAY).commit();
        AppPasswordActivity gate = start();
        assertEquals(context.getString(R.string.mes_trial_expired), message(latestDialog()));
        // Positive on the expiry message leads to a reset confirmation, and positive there closes
        // the gate.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.mes_confirm_reset), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void serverClickOpensRemoteScreenOnlyWithinTrial() {
        // A trial starting now; the main screen is built directly, without passing the gate.
        prefs.edit().putLong("TrialStatTime", System.currentTimeMillis()).commit();
        ServerInfo server = ServerInfoManager.getInstance().newServerInfo();
        server.setName("panel1");
        server.setIpAddress("10.0.0.5");
        ServerInfoManager.getInstance().addServer(server);
        ServerInfoManager.getInstance().save(context);
        GPMobileMainActivity main = Robolectric.buildActivity(GPMobileMainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gridViewServerList);

        // The only server is at position 0; performItemClick fires the grid's item listener.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent remote = shadowOf(main).getNextStartedActivity();
        assertEquals(DistributeActivity.class.getName(), remote.getComponent().getClassName());
        // The clicked server's list index travels in the IndexInServerList extra.
        assertEquals(0, remote.getIntExtra("IndexInServerList", -1));

        // Expiring the trial while the screen is open shows the check runs at click time.
        prefs.edit().putLong("TrialStatTime", System.currentTimeMillis() - 31 * DAY).commit();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // No remote screen starts; the expiry message appears, and its positive button closes the
        // main screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(context.getString(R.string.mes_trial_expired), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    private AppPasswordActivity start() {
        // The same intent the launcher sends, with no extras.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppPasswordActivity gate = Robolectric.buildActivity(AppPasswordActivity.class, launch).setup().get();
        // Idling lets the first delayed dialog appear before the caller reads latestDialog.
        idle();
        return gate;
    }

    /** Lets the gate's delayed dialog steps run (virtual time, no real wait). */
    private static void idle() {
        // Two virtual seconds must cover every delayed dialog step; a longer delay would leave
        // latestDialog still on the previous dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void agreePolicy() {
        // Marks the policy agreed and starts the trial now, skipping the policy dialog.
        prefs.edit().putBoolean("AgreePolicy", true)
                .putLong("TrialStatTime", System.currentTimeMillis()).commit();
    }

    /** The password as the gate saves it, last set the given time ago. */
    private void savePassword(long age) {
        agreePolicy();
        // Saved through LicenseGuard, so the stored form is the one the gate itself reads.
        LicenseGuard.getInstance().savePassword(PASSWORD, context);
        // Then back-dated; e.g. age 91 * DAY makes the password 91 days old.
        prefs.edit().putLong("PasswordLastUpdate", System.currentTimeMillis() - age).commit();
    }

    private void setNewPassword(String password, String confirmation) {
        // Fills both fields of the newest dialog and presses its positive button.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.newPasswordEdit)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirmPasswordEdit)).setText(confirmation);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private void enterPassword(String password, boolean remember) {
        // In the login dialog the remember checkbox has view id 0.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.newPasswordEdit)).setText(password);
        ((CheckBox) dialog.findViewById(0)).setChecked(remember);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The code allows ten entries: nine wrong ones show the wrong-password dialog, the tenth the reset. */
    private void missAllAttempts() {
        // miss runs from 1 to 9: nine wrong entries, each answered by the wrong-password message.
        for (int miss = 1; miss < 10; miss++) {
            enterPassword("wrong", false);
            assertEquals(context.getString(R.string.mes_wrong_password), message(latestDialog()));
            click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        enterPassword("wrong", false);
        assertEquals(context.getString(R.string.mes_reset_password), message(latestDialog()));
    }

    private static void assertOpensMainScreen(AppPasswordActivity gate) {
        // getNextStartedActivity removes the intent it returns, so each check sees only starts
        // since the previous check.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GPMobileMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets the gate's next dialog appear.
        dialog.getButton(button).performClick();
        idle();
    }

    private static AlertDialog latestDialog() {
        // The cast assumes every dialog the gate shows is an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null", so a mismatch fails the assertion
        // instead of throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; a partial match
     * does not count.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
