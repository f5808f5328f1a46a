/*
 * Entry screen that closes at once when the wallpaper already runs. It either queues an inbound
 * app-link request behind the sign-in job or sends the user to TheWallActivity. Otherwise it first
 * asks the system to set TheWallService directly. Only if no activity handles that does it show
 * the install layout, whose button opens a wallpaper chooser.
 */
package com.zaldefen.livewall.client;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import bolts.AppLinks;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.jobs.FacebookRequestJob;
import com.zaldefen.livewall.client.jobs.SignInJob;

public class LudusActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (WallApplication.getAppContext().isWallpaperRunning()) {

            // A non-null target URL means the activity was opened through an app link.
            Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
            if (targetUrl != null) {
                FacebookRequestJob.getInstance().setRequestInfo(targetUrl.toString(), getIntent());
                // The request job is queued as dependent on the sign-in job before offerSignIn is
                // called with this activity.
                WallApplication.getAppContext().getQueue().addDependentJob(FacebookRequestJob.getInstance(), SignInJob.getInstance());
                WallApplication.getAppContext().offerSignIn(this, false);
            } else {
                Intent intent = new Intent(getBaseContext(), TheWallActivity.class);
                startActivity(intent);
            }
            // Finishes in both branches, so this activity never stays on screen while the
            // wallpaper runs.
            finish();
        } else {
            boolean installedOnJellyBean = installOnJellyBean();
            if (installedOnJellyBean) {
                finish();
            } else {

                setContentView(R.layout.ludus);

                Button installButton = (Button) findViewById(R.id.show_wallpapers);
                installButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installWallpaper();
                        finish();
                    }
                });
            }
        }
    }


    /**
     * Returns true once the change-live-wallpaper screen has been started with TheWallService
     * preselected, and false when no activity handles that action.
     */
    private boolean installOnJellyBean() {
        try {
            ComponentName componentName = new ComponentName(getPackageName(), getPackageName() + ".client.TheWallService");
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    private void installWallpaper() {

        try {
            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // Falls back to a second custom action, and shows a toast asking for a manual install
            // only when neither action is handled.
            try {
                Intent intent = new Intent();
                intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(getApplicationContext(), "Please install Ludus as Live Wallpaper manually.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


}
