/*
 * Reads an update_dialog object from a server JSON string. When its store_version_code is above
 * the hard-coded current version, it shows an alert asking the user to update. The type field
 * chooses the mode: force makes the dialog uncancellable with an Exit button, normal allows
 * Cancel, and none or any other value shows nothing. Update opens the store page for the given
 * package, falling back to the app's own, and then closes the task.
 */
package com.jalrovex.redesign.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog {
    /**
     * Static, so the last mode persists between calls; each dialog sets it before it is used.
     */
    private static boolean isForced = false;

    public static void showUpdateDialog(final Activity activity, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);

        // Fixed in code rather than read from the package. For example, a store_version_code of 3
        // leads to a dialog, while 2 or lower returns silently.
        int currentVersionCode = 2;
        // A missing key or malformed JSON throws JSONException to the caller before anything is
        // shown.
        int storeVersionCode = jsonObject.getJSONObject("update_dialog").getInt("store_version_code");
        final String type = jsonObject.getJSONObject("update_dialog").getString("type");
        String dbPackageName = jsonObject.getJSONObject("update_dialog").getString("package");

        AppPreferences appPreferences = new AppPreferences(activity);

        String packageName;

        if (TextUtils.isEmpty(dbPackageName))
            packageName = activity.getPackageName();
        else
            packageName = dbPackageName;

        if (currentVersionCode < storeVersionCode) {
            Log.d("myDialog", "in condition");

            if (type.equalsIgnoreCase("none"))// do nothing
                return;
            else if (type.equalsIgnoreCase("force"))
                isForced = true;
            else if (type.equalsIgnoreCase("normal")) {
                isForced = false;
            } else // do nothing
                return;

            Log.d("myDialog", "create dialog");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

            // A forced dialog cannot be dismissed with back or an outside tap, which leaves only
            // Update or Exit.
            builder.setCancelable(!isForced);
            // Final copy so the click listener can capture the chosen package.
            final String packageNameCopy = packageName;

            builder.setTitle("Update")
                    .setMessage("New version of aap available on play store please update for more interesting features.!")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openMarketPage(activity, packageNameCopy);
                            // After the store page is launched, finishAffinity closes this
                            // activity and the ones below it in the task that share its affinity.
                            activity.finishAffinity();
                        }
                    });

            if (isForced) {
                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finishAffinity();
                    }
                });
            } else {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            builder.show();
        }
    }
}
