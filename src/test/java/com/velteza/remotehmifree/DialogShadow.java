/*
 * Robolectric shadow that replaces Activity.showDialog(int, Bundle) and dismissDialog for managed
 * dialogs. Each id's dialog is created once through the activity's own onCreateDialog and forced
 * through create so its views exist. It is then cached in this shadow and passed to the activity's
 * onPrepareDialog before every show. Tests therefore get the same dialog instance back for an id
 * and can find its views during preparation.
 */
package com.velteza.remotehmifree;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test helper: managed dialogs as Android runs them, created before onPrepareDialog (Robolectric's
 * own showDialog prepares a dialog before creating it, so its views are not found yet).
 */
@Implements(Activity.class)
public class DialogShadow extends ShadowActivity {
    @RealObject Activity real;
    /**
     * Keyed by dialog id, one map per activity instance, so onCreateDialog runs once per id and
     * later shows reuse that dialog.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, real, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // A null from onCreateDialog is not cached, so a later call for the same id tries
            // again.
            if (dialog == null) return false;
            // create builds the content views now, before onPrepareDialog looks them up.
            dialog.create();
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, real, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }

    @Implementation
    protected void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        // An id never created through showDialog throws instead of being ignored.
        if (dialog == null) throw new IllegalArgumentException("no dialog with id " + id);
        dialog.dismiss();
    }
}
