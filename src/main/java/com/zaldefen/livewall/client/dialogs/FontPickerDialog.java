/*
 * Shows the font files found in the 'fonts' assets folder and stores the picked one in
 * WallPainter.textFontPath. The list starts empty. A background thread reads the folder's names
 * and posts each one to a Handler created in onCreate, which adds it to the adapter on the UI
 * thread and refreshes the list. Picking an item saves the path, notifies the listener set through
 * setOnFontChangedListener and closes the dialog.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.graphics.WallPainter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontPickerDialog extends Dialog {

    /**
     * The click handler calls this on every pick, so it must be set before the list is used.
     */
    private TextBubbleSettingsDialog onFontChangedListener;


    public FontPickerDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fonts_list_layout);

        List<String> fonts = new ArrayList<String>();
        final FontAdapter adapter = new FontAdapter(getContext(), fonts);
        ListView list = (ListView) findViewById(R.id.fonts_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the path relative to the assets root, e.g. 'fonts/Serif.ttf', the same
                // form FontAdapter loads from.
                WallPainter.textFontPath = "fonts/" + adapter.getItem(position);
                onFontChangedListener.onFontChanged();
                FontPickerDialog.this.dismiss();
            }
        });
        list.setAdapter(adapter);
        setTitle("Pick a font");



        // Load the fonts from the assets and add them to the list one by one
        final android.os.Handler handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the thread that created the handler in onCreate, so adapter changes stay
                // on the UI thread.
                String fontPath = msg.getData().getString("fontPath");
                adapter.addFont(fontPath);
                //new font added
                adapter.notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] allFontsPaths = getContext().getAssets().list("fonts");
                    for (String fontPath:allFontsPaths) {
                        // Blank entries are skipped here. Names without a dot are dropped later by
                        // addFont.
                        if (fontPath == null || fontPath.trim().length() <= 0) {
                            continue;
                        }
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("fontPath",fontPath);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    // If the folder cannot be listed, the fonts posted so far stay and no error is
                    // shown.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void setOnFontChangedListener(TextBubbleSettingsDialog dialog) {
        onFontChangedListener = dialog;
    }
}
