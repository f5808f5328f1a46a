/*
 * Builds an alert dialog titled with the app name whose message is that name plus the installed
 * version name, read from the package manager, with one OK button and no listener of its own.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.zaldefen.livewall.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialog extends AlertDialog {

    public AboutDialog(Activity activity) {
        super(activity);
        setTitle(R.string.app_name);
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, a question mark stands in for the version so the
            // message still shows.
            version = "?";
        }
        setMessage(activity.getString(R.string.app_name) + " " + version);
        setButton(BUTTON_POSITIVE, "OK", (OnClickListener) null);
    }
}
