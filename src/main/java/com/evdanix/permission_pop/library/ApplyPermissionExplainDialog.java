/*
 * Builds an AlertDialog whose message lists the denied permission names, one per line. OK asks the
 * activity for those permissions again with the given request code, and the answer arrives in that
 * activity's onRequestPermissionsResult. Cancel only dismisses.
 */
package com.evdanix.permission_pop.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission explanation dialog: lists the denied permissions and, on OK, asks for them again with
 * the given request code.
 */
public class ApplyPermissionExplainDialog extends AlertDialog {

    public ApplyPermissionExplainDialog(final Activity activity, String[] deniedPermissions, final int requestCode) {
        super(activity);
        final List<String> permissions = new ArrayList<>();
        // A null array or null entries are skipped, so the message can be blank and OK then
        // requests an empty array.
        if (deniedPermissions != null) {
            for (String permission : deniedPermissions) {
                if (permission != null) {
                    permissions.add(permission);
                }
            }
        }
        setMessage(TextUtils.join("\n", permissions));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog, which) ->
                activity.requestPermissions(permissions.toArray(new String[0]), requestCode));
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (dialog, which) -> dismiss());
    }
}
