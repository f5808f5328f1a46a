/*
 * Shows the static share help layout under a fixed title.
 */
package com.zaldefen.livewall.client.dialogs;

import android.os.Bundle;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.LudusAbstractActivity;

public class ShareHelpActivity extends LudusAbstractActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.share_help);
        super.onCreate(savedInstanceState);
        setTitle("Ludus: Help");
    }
}
