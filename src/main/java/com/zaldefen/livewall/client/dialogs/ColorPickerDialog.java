/*
 * Offers a dialog that picks a color in three linked stages: a main picker for the base color, a
 * detail picker showing that base, and a second detail view rebased to the detail choice. Every
 * pick stores the color in selectedColor, repaints the preview view, writes the picker's index
 * into a static WallPainter field and notifies the listener at once. OK notifies once more with
 * the current color and dismisses. Because the indices live in WallPainter statics, a new dialog
 * reopens at the last choices. setOnColorChangedListener must be called before the user touches
 * any picker, since every callback calls the listener without a null check.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.views.DetailColorPickerView;
import com.zaldefen.livewall.client.views.MainColorPickerView;

public class ColorPickerDialog extends Dialog {

    /**
     * callback
     */
    private OnColorChangedListener onColorChangedListener;
    /**
     * Starts as the constructor's initialColor and is then overwritten by whichever picker changed
     * last; this is the value OK reports.
     */
    private int selectedColor;


    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        selectedColor = initialColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_layout);
        final MainColorPickerView mainColorPickerView = (MainColorPickerView) findViewById(R.id.mainColorPicker);
        // Restores the last main index from WallPainter, so the picker reopens where the user left
        // it in a previous dialog.
        mainColorPickerView.setSelectedColorIndex(WallPainter.mainColorIndex);
        //Set up OnColorChangedListener
        mainColorPickerView.setOnColorChangedListener(new MainColorPickerView.OnColorChangedListener() {
            @Override
            public void colorChanged(int selectedBaseColor, int selectedIndex) {
                selectedColor = selectedBaseColor;
                // A base change rebases only the first detail view. The gray detail view keeps its
                // old base until a detail pick updates it.
                final DetailColorPickerView detailColorPickerView = (DetailColorPickerView) findViewById(R.id.detailColorPickerView);
                detailColorPickerView.setBaseColor(selectedBaseColor);
                detailColorPickerView.invalidate();
                View selectedColorImageView = findViewById(R.id.selectedColorView);
                selectedColorImageView.setBackgroundColor(selectedBaseColor);
                // Written back to the static field so the next dialog starts at this index.
                WallPainter.mainColorIndex = selectedIndex;
                onColorChangedListener.onColorChanged(selectedColor);
            }
        });


        final DetailColorPickerView detailColorPickerView = (DetailColorPickerView) findViewById(R.id.detailColorPickerView);
        detailColorPickerView.setSelectedColorIndex(WallPainter.shadeIndex_1);
        // This reads the main picker's selected color, so setSelectedColorIndex on the main picker
        // must run first, as it does above.
        detailColorPickerView.setBaseColor(mainColorPickerView.getSelectedColor());
        detailColorPickerView.setOnColorChangedListener(new DetailColorPickerView.OnColorChangedListener() {
            @Override
            public void colorChanged(int selectedColor, int selectedIndex) {
                // Qualified with ColorPickerDialog.this because the parameter selectedColor
                // shadows the field.
                ColorPickerDialog.this.selectedColor = selectedColor;
                final DetailColorPickerView detailGrayColorPickerView = (DetailColorPickerView) findViewById(R.id.detailGrayColorPickerView);
                detailGrayColorPickerView.setBaseColor(selectedColor);
                detailGrayColorPickerView.invalidate();
                View selectedColorImageView = findViewById(R.id.selectedColorView);
                selectedColorImageView.setBackgroundColor(selectedColor);
                WallPainter.shadeIndex_1 = selectedIndex;
                onColorChangedListener.onColorChanged(selectedColor);
            }
        });


        final DetailColorPickerView detailGrayColorPickerView = (DetailColorPickerView) findViewById(R.id.detailGrayColorPickerView);
        detailGrayColorPickerView.setSelectedColorIndex(WallPainter.shadeIndex_2);
        // Initially based on the main color, not on the detail choice. Only a later detail pick
        // rebases it.
        detailGrayColorPickerView.setBaseColor(mainColorPickerView.getSelectedColor());
        detailGrayColorPickerView.setOnColorChangedListener(new DetailColorPickerView.OnColorChangedListener() {
            @Override
            public void colorChanged(int selectedColor, int selectedIndex) {
                ColorPickerDialog.this.selectedColor = selectedColor;
                View selectedColorImageView = findViewById(R.id.selectedColorView);
                selectedColorImageView.setBackgroundColor(selectedColor);
                WallPainter.shadeIndex_2 = selectedIndex;
                onColorChangedListener.onColorChanged(selectedColor);
            }
        });

        View okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the color again even if a picker callback already sent it, so the listener
                // can receive the same value twice.
                onColorChangedListener.onColorChanged(selectedColor);
                dismiss();
            }
        });

        View selectedColorImageView = findViewById(R.id.selectedColorView);
        // The preview first shows initialColor, which need not match the color the restored main
        // index points to.
        selectedColorImageView.setBackgroundColor(selectedColor);

        setTitle("Pick a Color");
    }


    /**
     * Callback interface
     */
    public interface OnColorChangedListener {
        /**
         * Can fire many times per dialog: once per picker change and once on OK.
         */
        void onColorChanged(int selectedColor);
    }
}
