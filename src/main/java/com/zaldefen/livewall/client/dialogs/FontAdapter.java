/*
 * Lists font files from the app's 'fonts' assets, and each row shows the file name before its
 * first dot, drawn in that font. addFont keeps the full file name in the list and caches the
 * loaded Typeface under the short name, so getView needs only a map lookup.
 */
package com.zaldefen.livewall.client.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.WallApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keyed by the name before the first dot, so 'Serif.ttf' and 'Serif.otf' share one entry and
     * the later load wins.
     */
    private Map<String, Typeface> fonts;
    private List<String> fontNames;

    public FontAdapter(Context context, List<String> fontNames) {
        this.context = context;
        this.fontNames = fontNames;
        //Font cache.
        fonts = new HashMap<String, Typeface>();
        //Init font names.
        this.fontNames = new ArrayList<String>();
        for (String fontName:fontNames) {
            addFont(fontName);
        }
    }

    @Override
    public int getCount() {
        return fontNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fontNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // init view layout
        if (convertView == null) {
            // Styling is applied only to new views. Recycled views keep it and receive just a new
            // typeface and text.
            convertView = new TextView(context);
            ((TextView) convertView).setTextSize(20);
            ((TextView) convertView).setPadding(3, 5, 5, 3);
            ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.gray_dark));
        }

        // font name without the file extension
        String name = fontNames.get(position).substring(0,fontNames.get(position).indexOf("."));

        ((TextView) convertView).setTypeface(fonts.get(name));
        ((TextView) convertView).setText(name);
        return convertView;
    }

    public void addFont(String fontName) {
        String name = null;
        // Names that are null or have no dot are skipped, so getView's indexOf('.') always finds
        // one.
        if (fontName != null && fontName.contains(".")) {
            name = fontName.substring(0,fontName.indexOf("."));
            fontNames.add(fontName);
            // Loads the typeface from assets at once on the calling thread. In FontPickerDialog
            // that is the UI thread, through its handler.
            fonts.put(name, Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), "fonts/" + fontName));
        }

    }

}
