/*
 * Finds the launcher activity of this package through the PackageManager and builds it through
 * Robolectric's full start lifecycle. It then runs the main looper on virtual time so delayed
 * posts fire, and walks the view tree of every dialog still showing. The output is plain text on
 * standard output; nothing is asserted.
 */
package com.velteza.remotehmifree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host here, Robolectric: the activity that the manifest's MAIN/LAUNCHER
 * entry names, lets its main looper run a few seconds and prints what the screen shows.
 * README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own manifest, so no other package's launcher
        // can be picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when no MAIN/LAUNCHER entry exists, and the next line then
        // throws NullPointerException.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen before idling.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Virtual time: messages due within 3 seconds run without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Started " + activity.getClass().getSimpleName());
        // The shown-dialogs list can still hold dialogs that were dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    /** Prints the text of each shown TextView (title, message, buttons) under the view. */
    private static void print(View view) {
        // A hidden view hides its whole subtree, so the recursion stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so blank labels and empty fields print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
