package com.zaldefen.livewall.client;

import android.app.Activity;
import android.content.Intent;

public class LudusAbstractActivity extends Activity {

    /**
     * Sends the user to the install screen when the wallpaper is not running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a wallpaper turned off while this screen was in the
        // background also redirects here.
        if (!WallApplication.getAppContext().isWallpaperRunning()) {
            Intent intent = new Intent(getBaseContext(), LudusActivity.class);
            startActivity(intent);
            finish();
        }
    }


}
