/*
 * An activity that gates entry to the app through a chain of managed dialogs chosen by integer id.
 * onResume reads stored password, remember and policy flags from the default SharedPreferences and
 * schedules one dialog through stepHandler: trial-expired, policy, new-password or password entry,
 * in that order. onCreateDialog maps each id to a builder method, and onPrepareDialog resets field
 * contents each time a cached dialog is shown again. Button handling goes to separate listener
 * objects that receive this activity, and sometimes the dialog's views or a preferences editor.
 */
package com.velteza.remotehmifree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.InputStream;

public class AppPasswordActivity extends Activity {

	/**
	 * Preference keys shared by onResume and the policy and password flows; the password entry is
	 * stored as hex that LicenseGuard.decryptHex turns back into text.
	 */
	private final String passwordEnteredKey = "PasswordEntered";
	private final String passwordRememberKey = "PasswordRemember";
	private final String agreePolicyKey = "AgreePolicy";
	/**
	 * Delay before each gate dialog appears, passed to stepHandler.showDialogAfter.
	 */
	private final long delayMillis = 1000;

	private final int maxPasswordLength = 50;
	private final int minPasswordLength = 8;
	private final int recommendedPasswordLength = 10;

	private final long trialPeriodMillis = 1000l * 3600l * 24l * 30l * 3l;

	/**
	 * Decrypted from preferences in onResume; an empty string means no password has been set yet,
	 * which leads to dialog 1.
	 */
	String applicationPassword = "";
	String enteredPassword = "";
	boolean rememberPassword = false;
	/**
	 * Milliseconds since the stored PasswordLastUpdate; when that key is missing the default 0
	 * makes this the full epoch time.
	 */
	long timeSinceUpdate = 0;
    /**
     * Starts at 10 per activity instance and is not reset in onResume.
     */
    int remainingPasswordAttempts = 10;
	/**
	 * Created with the activity itself, so scheduled dialogs are shown on this instance.
	 */
	final DelayedDialogRunnable stepHandler = new DelayedDialogRunnable(this);

	public AppPasswordActivity() {
		super();
	}

    /**
     * Called instead of a restart when the activity handles the change itself; it inflates the
     * layout again so it matches the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_gpmobile_password);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gpmobile_password);
	}

	/**
	 * Managed dialogs are built once per id and then reused, so this runs on every show to clear
	 * or refill fields left from the last use.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 0:
			{
				// Id 0 is the id that createPasswordDialog gives to the remember checkbox.
				CheckBox cb = dialog.findViewById(0);
				cb.setChecked(rememberPassword);

				EditText passwordEdit = dialog.findViewById(R.id.newPasswordEdit);

				// Ids 0 and 10 share one builder but differ here: 0 fills in the stored password
				// when remember is on, while 10 always starts with an empty field.
				if (rememberPassword) {
					passwordEdit.setText(applicationPassword);
				} else {
					passwordEdit.setText("");
				}
			}
			break;
		case 10:
			{
				CheckBox cb = dialog.findViewById(0);
				cb.setChecked(rememberPassword);

				EditText passwordEdit = dialog.findViewById(R.id.newPasswordEdit);
				passwordEdit.setText("");
			}
			break;
		// Dialog 111 is a second new-password dialog and is always shown with both fields cleared.
		case 111:
			{
				EditText newPasswordEdit = dialog.findViewById(R.id.newPasswordEdit);
				newPasswordEdit.setText("");
				EditText confirmPasswordEdit = dialog.findViewById(R.id.confirmPasswordEdit);
				confirmPasswordEdit.setText("");
			}
			break;
		}
	}

	/**
	 * The layout is built in code; the field and checkbox are handed to PasswordConfirmListener,
	 * which reads them when OK is pressed.
	 */
	private Dialog createPasswordDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(8, 8, 8, 8);

		EditText input = new EditText(this);
		input.setId(R.id.newPasswordEdit);
		// Typed input is capped at 32 characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		input.setMaxLines(1);

		CheckBox cb = new CheckBox(this);
		cb.setId(0);
		cb.setText(getResources().getString(R.string.mes_remember_pass));

		layout.addView(input);
		layout.addView(cb);

		dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_app_password));
		// Not cancelable, so back cannot dismiss it; leaving goes through Cancel and
		// FinishOnClickListener.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(layout);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new PasswordConfirmListener(
				this, input, cb));
		dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new FinishOnClickListener(
				this));
		return dialogBuilder.create();
	}
	
	/**
	 * Shared by ids 5 and 11: 11 reports a password mismatch, and any other id reports an invalid
	 * password; both retry through NewPasswordRetryListener.
	 */
	private Dialog createErrorDialog(int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_error));
		
		String str = "";
		switch (id) {
		case 11:
			str = getResources().getString(R.string.mes_pass_not_match);
			break;
		default:
			str = getResources().getString(R.string.mes_invalid_password);
			break;
		}
		
		dialogBuilder.setMessage(str);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new NewPasswordRetryListener(this));
		return dialogBuilder.create();
		
	}

	/**
	 * With renew false (ids 1 and 111) the buttons read OK and Cancel; with renew true (id 6) they
	 * read Change and Continue, a renewal note is added to the requirement text, and the flag is
	 * passed on to both listeners.
	 */
	private Dialog createNewPasswordDialog(boolean renew) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_set_newpassword, null);

		EditText newPasswordEdit = dialogView.findViewById(R.id.newPasswordEdit);
		EditText confirmPasswordEdit = dialogView.findViewById(R.id.confirmPasswordEdit);
		TextView info = dialogView.findViewById(R.id.passwordRequirement);

		Resources res = getResources();

		if (renew)
			info.setText(res.getString(R.string.mes_password_renew) + "\n"
					+ res.getString(R.string.mes_password_requirement));
		else
			info.setText(R.string.mes_password_requirement);

		dialogBuilder.setTitle(R.string.dialog_title_new_app_password);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton(renew ? res.getString(R.string.dialog_change) : res
				.getString(R.string.dialog_ok), new SetPasswordClickListener(this, newPasswordEdit, confirmPasswordEdit, renew));
		dialogBuilder.setNegativeButton(renew ? res.getString(R.string.dialog_continue) : res
				.getString(R.string.dialog_cancel), new CheckPasswordClickListener(this, renew));
		return dialogBuilder.create();

	}

	/**
	 * Asks before a password reset; OK goes to ResetPasswordClickListener and Cancel to
	 * ResetCancelListener.
	 */
	private Dialog createResetDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_reset));
		dialogBuilder.setMessage(getResources().getString(R.string.mes_reset_password));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new ResetPasswordClickListener(
				this));
		dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new ResetCancelListener(this));
		return dialogBuilder.create();
	}

	/**
	 * Second reset step: OK exits through ExitClickListener and Cancel returns to entry through
	 * RetryClickListener.
	 */
	private Dialog createResetConfirmDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		dialogBuilder.setMessage(getResources().getString(R.string.mes_confirm_reset));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new ExitClickListener(
				this));
		dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new RetryClickListener(this));

		return dialogBuilder.create();
	}

	/**
	 * LicenseGuard supplies the builder for a wrong password; only the OK action is added here.
	 */
	private Dialog createExpiredDialog() {
		AlertDialog.Builder dialogBuilder = LicenseGuard.getInstance().createWrongPasswordDialog(this);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new RetryClickListener(this));
		return dialogBuilder.create();
	}

	/**
	 * Its only button hands control to AppPasswordCancelListener.
	 */
	private Dialog createRenewFailDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_error));
		dialogBuilder.setMessage(getResources().getString(R.string.mes_password_renewfail));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new AppPasswordCancelListener(
				this));
		return dialogBuilder.create();

	}

	/**
	 * The policy text is read from a raw resource as UTF-8 and placed in a scroll view so long
	 * text fits the dialog.
	 */
	private Dialog createPolicyDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(8, 8, 8, 8);

		TextView policyText = new TextView(this);
		InputStream inputStream = getResources().openRawResource(R.raw.policy);
		StringBuilder data = LicenseGuard.getInstance().readStream(inputStream, "UTF-8");

		policyText.setText(data);
		policyText.setBackgroundColor(Color.WHITE);
		policyText.setTextColor(Color.BLACK);

		// Wrap the policy text in a scroll view
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(policyText);

		layout.addView(scrollView);

		dialogBuilder.setTitle(R.string.dialog_title_policy);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(layout);
		// One editor is shared by the Agree and Disagree listeners, so whichever fires writes
		// through the same pending edit.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppPasswordActivity.this);
		SharedPreferences.Editor editor = preferences.edit();
		dialogBuilder.setPositiveButton(R.string.dialog_agree, new PolicyAgreeListener(this, editor));
		dialogBuilder.setNegativeButton(R.string.dialog_disagree, new SavePolicyDisagreeListener(this, editor));

		return dialogBuilder.create();

	}

	/**
	 * Dialog 9; its OK goes to ShowErrorClickListener.
	 */
	private Dialog createTrialExpiredDialog() {
		AlertDialog.Builder dialogBuilder = LicenseGuard.getInstance().createTrialExpiredDialog(this);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new ShowErrorClickListener(this));
		return dialogBuilder.create();
	}

	/**
	 * Maps each dialog id to its builder; paired ids (0/10, 1/111, 5/11) build alike and differ
	 * only in onPrepareDialog or the message. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);

		Dialog dialog = null;

		switch (id) {
		case 0:
		case 10:
			dialog = createPasswordDialog();
			break;
		case 1:
		case 111:
			dialog = createNewPasswordDialog(false);
			break;
		case 2:
			dialog = createResetDialog();
			break;
		case 3:
			dialog = createResetConfirmDialog();
			break;
		case 4:
			dialog = createExpiredDialog();
			break;
		case 5:
		case 11:
			dialog = createErrorDialog(id);
			break;
		case 6:
			dialog = createNewPasswordDialog(true);
			break;
		case 7:
			dialog = createRenewFailDialog();
			break;
		case 8:
			dialog = createPolicyDialog();
			break;
		case 9:
			dialog = createTrialExpiredDialog();
			break;
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LicenseGuard licensecGuard = LicenseGuard.getInstance();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppPasswordActivity.this);

		// For example, if the password was last updated 5000 ms ago, timeSinceUpdate becomes 5000.
		long timeSinceLastPasswordUpdate = System.currentTimeMillis() - preferences.getLong("PasswordLastUpdate", 0);
		timeSinceUpdate = timeSinceLastPasswordUpdate;

		// If either value fails to decrypt, both are cleared, which sends the flow to the
		// new-password dialog unless an earlier gate applies.
		try {
			applicationPassword = licensecGuard.decryptHex(preferences.getString("ApplicationPassword", ""),
					"ZXCVBNM");
			enteredPassword = licensecGuard.decryptHex(preferences.getString(passwordEnteredKey, ""), "ZXCVBNM");
		} catch (Exception ex) {
			applicationPassword = "";
			enteredPassword = "";
		}

		rememberPassword = preferences.getBoolean(passwordRememberKey, false);
		boolean acceptPolicy = preferences.getBoolean(agreePolicyKey, false);
		
		// The trial check comes first: an expired trial shows dialog 9 even if the policy was
		// accepted and a password exists. Otherwise a missing policy agreement shows 8, an empty
		// password shows 1, and anything else shows entry dialog 0.
		boolean trialExpired = licensecGuard.isTrialExpired(this); 

		// Trial check first, then policy acceptance, then password setup or entry
		if (trialExpired)
			stepHandler.showDialogAfter(9, delayMillis);
		else if (!acceptPolicy)
			stepHandler.showDialogAfter(8, delayMillis);
		else if (applicationPassword.length() == 0)

			stepHandler.showDialogAfter(1, delayMillis);
		else
			stepHandler.showDialogAfter(0, delayMillis);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Records the trial start time once: only when the trial_version resource is nonzero and no
	 * TrialStatTime is stored yet.
	 */
	final void recordTrialStart() {
		int trialVersion = getResources().getInteger(R.integer.trial_version);
		boolean ready = trialVersion != 0;

		if (ready) {
			Context context = this;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			long statTime = preferences.getLong("TrialStatTime", 0);
			// A stored 0 counts as no start time, so later calls never overwrite an existing one.
			ready = statTime == 0;
			if (ready) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("TrialStatTime", System.currentTimeMillis());
				// commit writes synchronously, so the value is on disk before this method returns.
				editor.commit();
			}
		}
	}
}
