package com.zaldefen.livewall.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.graphics.WallPainter;

/**
 * Dialog for choosing the draw effect kept in WallPainter.effect: none, blur or emboss.
 */
public class EffectsPickerDialog extends Dialog {

    public EffectsPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effects_list_layout);
        setTitle("Select the draw effect");
        setCanceledOnTouchOutside(true);
        initButtons();
    }

    private void initButtons() {
        final RadioButton blurButton = (RadioButton) findViewById(R.id.blurButton);
        final RadioButton embossButton = (RadioButton) findViewById(R.id.embossButton);
        final RadioButton noneButton = (RadioButton) findViewById(R.id.noneButton);
        // One listener serves all three buttons. It reads which button is checked, not which one
        // was clicked, then closes the dialog. If the current effect is none of the three, no button
        // starts checked.
        View.OnClickListener clickHandler = new View.OnClickListener() {
            public void onClick(View view) {
                if (blurButton.isChecked()) {
                    WallPainter.effect = WallPainter.EFFECT_BLUR;
                }
                if (embossButton.isChecked()) {
                    WallPainter.effect = WallPainter.EFFECT_EMBOSS;
                }
                if (noneButton.isChecked()) {
                    WallPainter.effect = WallPainter.EFFECT_NONE;
                }
                EffectsPickerDialog.this.dismiss();
            }
        };
        //init values
        blurButton.setChecked(WallPainter.effect == WallPainter.EFFECT_BLUR);
        embossButton.setChecked(WallPainter.effect == WallPainter.EFFECT_EMBOSS);
        noneButton.setChecked(WallPainter.effect == WallPainter.EFFECT_NONE);

        blurButton.setOnClickListener(clickHandler);
        embossButton.setOnClickListener(clickHandler);
        noneButton.setOnClickListener(clickHandler);
    }
}
