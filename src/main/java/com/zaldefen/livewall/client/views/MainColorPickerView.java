/*
 * Horizontal hue picker: init fills 258 colors around the hue circle and spreads them evenly as
 * gradient stops, onDraw paints the gradient with a cursor box at the selected index, and touches
 * move that index and notify the listener with the chosen color. setSelectedColorIndex only stores
 * the index, without notifying or redrawing.
 */
package com.zaldefen.livewall.client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainColorPickerView extends View {
    private int[] mainColors = new int[258];
    private float[] mainPoints = new float[258];
    
    /**
     * Index 128 falls in the third band at step 42, which is Color.rgb(0, 252, 255), near cyan.
     */
    private int selectedColorIndex = 128;
    
    private Paint colorsPaint;
    
    private OnColorChangedListener onColorChangedListener;

    
    public MainColorPickerView(Context context) {
        super(context);
        
        init();
    }
    
    public MainColorPickerView(Context context, AttributeSet conf) {
        super(context, conf);
        
        init();
    }
    
    public int getSelectedColorIndex() {
        return selectedColorIndex;
    }

    public void setSelectedColorIndex(int selectedColorIndex) {
        this.selectedColorIndex = selectedColorIndex;
    }
    
    /**
     * Valid only while the index is within 0..257, which setSelectedColorIndex does not check.
     */
    public int getSelectedColor() {
        return mainColors[selectedColorIndex];
    }
    
    /**
     * Each of the six loops steps 0, 6, ..., 252, giving 43 colors, so together they fill all 258
     * slots: red to magenta, magenta to blue, blue to cyan, cyan to green, green to yellow, then
     * yellow back toward red. Stops are i/257, from 0 to 1.
     */
    public void init() {
        int size = 6;
        int colorM = 0;
        
        colorsPaint = new Paint();
        colorsPaint.setStyle(Paint.Style.FILL);
        
        for (float i = 0; i < 256; i += size) {
            mainColors[colorM] = Color.rgb(255, 0, (int) i);
            colorM++;
        }
        
        for (float i = 0; i < 256; i += size) {
            mainColors[colorM] = Color.rgb(255 - (int) i, 0, 255);
            colorM++;
        }
        
        for (float i = 0; i < 256; i += size) {
            mainColors[colorM] = Color.rgb(0, (int) i, 255);
            colorM++;
        }
        
        for (float i = 0; i < 256; i += size) {
            mainColors[colorM] = Color.rgb(0, 255, 255 - (int) i);
            colorM++;
        }
        
        for (float i = 0; i < 256; i += size) {
            mainColors[colorM] = Color.rgb((int) i, 255, 0);
            colorM++;
        }
        
        for (float i = 0; i < 256; i += size) {
            mainColors[colorM] = Color.rgb(255, 255 - (int) i, 0);
            colorM++;
        }
        
        for (int i = 0; i < 258; i++) {
            mainPoints[i] = i / 257.f;
        }
    }
    
    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public void setOnColorChangedListener(
            OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        double newPos = (double) event.getX() / getWidth();
        
        // x is mapped to 0..257 and clamped into the array, so the right edge (257) selects the
        // last color and a negative x the first.
        selectedColorIndex = (int) (257 * newPos);
        selectedColorIndex = selectedColorIndex > (mainColors.length - 1) ? mainColors.length - 1 : selectedColorIndex;
        selectedColorIndex = selectedColorIndex < 0 ? 0 : selectedColorIndex;
        
        if (onColorChangedListener != null) {
            onColorChangedListener.colorChanged(mainColors[selectedColorIndex], selectedColorIndex);
        }
        invalidate();
        
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Shader shader = new LinearGradient(0, 0, getWidth(), 0, mainColors, mainPoints, Shader.TileMode.REPEAT);
        
        colorsPaint.setShader(shader);
        canvas.drawRect(0, 0, getWidth(), getHeight(), colorsPaint);
        
        Paint cursorPainter = new Paint();
        cursorPainter.setStyle(Paint.Style.FILL);

        // Dividing by 258 puts index 129 at the exact center of the width.
        float k = selectedColorIndex / 258.f;
        int pos = (int) (getWidth() * k);
        cursorPainter.setColor(Color.BLACK);
        cursorPainter.setAlpha(100);

        canvas.drawRect(pos - 44, 16, pos + 44, getHeight() - 16, cursorPainter);
        cursorPainter.setAlpha(0);
        cursorPainter.setColor(mainColors[selectedColorIndex]);
        // Drawn over the translucent black border; setColor brings the opaque alpha of the stored
        // color.
        canvas.drawRect(pos - 40, 20, pos + 40, getHeight() - 20, cursorPainter);
    }
    
    public interface OnColorChangedListener {
        void colorChanged(int color, int index);
    }
}
