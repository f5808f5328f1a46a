package com.zaldefen.livewall.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.WallPainter;

public class Tools {

	/**
	 * Returns true the first time it is called for a given flag and clears the flag,
	 * so later calls return false.
	 */
	public static boolean doShowHelpOnce(String flag, Context context) {
		// A flag absent from the preferences counts as true, so the first call returns true.
		boolean ret = false;
		
		//Load preferences
		SharedPreferences settings = context.getSharedPreferences("LUDUS_PREFERENCES", Context.MODE_PRIVATE);

		if (settings.getBoolean(flag, true)) { //true by default
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(flag, false);
			// commit writes synchronously, so the flag is already cleared when true is returned.
			editor.commit();
			ret = true;
		}
			
		return ret;
	}
	
	
	 
	//*******************************//
	// Set font of a single text box //
	//*******************************//
	/**
	 * Resets the font of a given text view to the default wallpaper font
	 */
	public static void resetFont(TextView tv) {
		Typeface tf = null;
		// Assign wallpaper font.
		if (WallPainter.textFontPath != null) {
			try {
				tf = Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), WallPainter.textFontPath);
			} catch (Exception e) {
				// Falls back to a bundled font when the configured one cannot be loaded. If no
				// font path is set, the view keeps its current typeface.
				tf = Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), "fonts/Gondola.ttf");
			}
		}
		
		if (tf != null) {
			tv.setTypeface(tf);
		}
	}
	
}
