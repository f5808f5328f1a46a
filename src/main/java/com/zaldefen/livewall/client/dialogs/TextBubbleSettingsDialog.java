/*
 * Dialog for editing how text bubbles are drawn: bubble and text colors, font, and whether the
 * bubble and the signature are shown. Each control writes straight into the static settings of
 * WallPainter, so changes apply as soon as they are made and the OK button only closes the dialog.
 * Color choices come back through onColorChanged, which uses colorMode to tell which color the
 * picker was opened for, and the preview text view is updated to match.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.util.Tools;

public class TextBubbleSettingsDialog extends Dialog
        implements ColorPickerDialog.OnColorChangedListener  {

    private static final int COLOR_MODE_BACKGROUND = 0;
    private static final int COLOR_MODE_TEXT = 1;

    /**
     * Set by each click handler just before its color picker opens, so onColorChanged knows
     * whether to change the bubble background or the text color.
     */
    private int colorMode;

    public TextBubbleSettingsDialog(Context context) {
        super(context);
        // Window features have to be requested before content is set, so this is done in the
        // constructor, ahead of onCreate; the transparent background lets only the layout show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_bubble_settings_layout);
        // Tapping outside closes the dialog, and settings already changed stay in place.
        setCanceledOnTouchOutside(true);

        initButtons();
    }

    private void initButtons() {
        //text preview

        final TextView textView = (TextView)findViewById(R.id.textPreviewView);
        // The preview starts from the current painter settings, so it shows what will be drawn.
        textView.setBackgroundColor(WallPainter.textBubbleColor);
        textView.setTextColor(WallPainter.paintColor);

        Tools.resetFont(textView);

        // Tapping the preview does the same as the background color button.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog c = new ColorPickerDialog(TextBubbleSettingsDialog.this.getContext(), WallPainter.textBubbleColor);
                c.setOnColorChangedListener(TextBubbleSettingsDialog.this);
                colorMode = COLOR_MODE_BACKGROUND;
                c.show();
            }
        });

        Button backgroundColorButton = (Button)findViewById(R.id.backgroundColorButton);
        backgroundColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog c = new ColorPickerDialog(TextBubbleSettingsDialog.this.getContext(), WallPainter.textBubbleColor);
                c.setOnColorChangedListener(TextBubbleSettingsDialog.this);
                colorMode = COLOR_MODE_BACKGROUND;
                c.show();
            }
        });

        Button textColorButton = (Button)findViewById(R.id.textColorButton);
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This picker opens on the current text color rather than the bubble color.
                ColorPickerDialog c = new ColorPickerDialog(TextBubbleSettingsDialog.this.getContext(), WallPainter.paintColor);
                c.setOnColorChangedListener(TextBubbleSettingsDialog.this);
                colorMode = COLOR_MODE_TEXT;
                c.show();
            }
        });

        Button fontButton = (Button)findViewById(R.id.fontButton);
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FontPickerDialog fd = new FontPickerDialog(TextBubbleSettingsDialog.this.getContext());
                // This dialog is handed to the font picker as its listener; onFontChanged below
                // refreshes the preview font.
                fd.setOnFontChangedListener(TextBubbleSettingsDialog.this);
                fd.show();
            }
        });

        final ToggleButton showBubbleButton = (ToggleButton)findViewById(R.id.showBubbleButton);
        showBubbleButton.setChecked(WallPainter.showTextBubble);
        // Both toggles write their state to the painter on each click, and nothing is undone if
        // the dialog is closed another way.
        showBubbleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallPainter.showTextBubble = showBubbleButton.isChecked();
            }
        });

        final ToggleButton showSignatureButton = (ToggleButton)findViewById(R.id.showSignatureButton);
        showSignatureButton.setChecked(WallPainter.showSignature);
        showSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallPainter.showSignature = showSignatureButton.isChecked();
            }
        });

        Button okButton = (Button)findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Reapplies the current font to the preview after the font has been changed.
     */
    public void onFontChanged() {
        TextView textView = (TextView)findViewById(R.id.textPreviewView);
        Tools.resetFont(textView);
    }

    @Override
    public void onColorChanged(int color) {
        TextView textView = (TextView)findViewById(R.id.textPreviewView);
        // Any mode other than background is treated as the text color.
        if (colorMode == COLOR_MODE_BACKGROUND) {
            WallPainter.textBubbleColor = color;
            textView.setBackgroundColor(WallPainter.textBubbleColor);
        } else {
            WallPainter.paintColor = color;
            textView.setTextColor(WallPainter.paintColor);
        }
    }
}
