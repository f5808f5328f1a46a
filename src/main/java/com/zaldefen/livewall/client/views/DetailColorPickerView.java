/*
 * Horizontal shade picker for one base color: initRgb builds a 256-stop gradient running from
 * black up to the base color and on toward white, onDraw paints it with a cursor box at the
 * selected index, and touches move that index and report the chosen shade. A touch, setBaseColor
 * and setSelectedColorIndex each notify the listener if one is set, and setBaseColor also rebuilds
 * the gradient.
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

public class DetailColorPickerView extends View {
    private Paint paint;
    
    private int[] colors;
    private float[] points;
    
    private int baseColor = Color.GREEN;
    
    /**
     * 128 is the stop holding the unshaded base color, so a fresh picker points at the base color
     * itself.
     */
    private int selectedColorIndex = 128;
    
    private DetailColorPickerView.OnColorChangedListener onColorChangedListener;
    
    public DetailColorPickerView(Context context) {
        super(context);
        
        init();
    }
    
    public DetailColorPickerView(Context context, AttributeSet conf) {
        super(context, conf);
        
        init();
    }
    
    public void init() {
        paint = new Paint();
        
        paint.setStyle(Paint.Style.FILL);
        
        initRgb();
    }
    
    /**
     * Alpha is dropped when splitting the channels. Stop i of the first half scales each channel
     * by i/128, so with base green (0,255,0) stop 64 is (0,127,0); stop 128+i moves each channel
     * i/128 of the way toward 255, stop 128 being the base color exactly.
     */
    private void initRgb() {
        int red = (baseColor >> 16) & 0xFF;
        int green = (baseColor >> 8) & 0xFF;
        int blue = (baseColor >> 0) & 0xFF;
        
        points = new float[256];
        colors = new int[256];
        
        for (int i = 0; i < 128; i++) {
            colors[i] = Color.rgb((int) (red / 128.f * i),
                    (int) (green / 128.f * i), (int) (blue / 128.f * i));
            
            points[i] = i / 256.f;
        }
        
        for (int i = 0; i < 128; i++) {
            int r = (int) (((255 - red) / 128.f * i) + red);
            int g = (int) (((255 - green) / 128.f * i) + green);
            int b = (int) (((255 - blue) / 128.f * i) + blue);
            
            colors[i + 128] = Color.rgb(r, g, b);
            
            points[i + 128] = (i + 128) / 255.f;
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        /*
         * first draw gradient rect
         */
        Shader shader = new LinearGradient(0, 0, getWidth(), 0, colors,
                points, Shader.TileMode.REPEAT);
        
        paint.setShader(shader);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        
        Paint cursorPainter = new Paint();
        cursorPainter.setStyle(Paint.Style.FILL);
        cursorPainter.setColor(Color.BLACK);

        /*
         * then draw cursor
         */
        float k = selectedColorIndex / 256.f;
        int pos = (int) (getWidth() * k);
        cursorPainter.setAlpha(100);

        // Translucent black border 88 pixels wide, inset 16 from top and bottom; the inner box
        // drawn next takes its alpha from setColor, so it shows the selected shade opaque.
        canvas.drawRect(pos - 44, 16, pos + 44, getHeight() - 16, cursorPainter);
        cursorPainter.setAlpha(0);
        cursorPainter.setColor(colors[selectedColorIndex]);
        canvas.drawRect(pos - 40, 20, pos + 40, getHeight() - 20,
                cursorPainter);
    }
    
    /**
     * Maps x across the width to 0..256 and clamps to 0..255: the middle gives 128 (the base
     * color), the right edge gives 257 and is clamped to 255, a drag past the left edge gives 0.
     * Returns true so the whole gesture is consumed and moves keep updating.
     */
    public boolean onTouchEvent(MotionEvent event) {
        double newPos = (double) event.getX() / getWidth();
        
        selectedColorIndex = (int) (257 * newPos);
        selectedColorIndex = selectedColorIndex > (colors.length - 1) ? colors.length - 1 : selectedColorIndex;
        selectedColorIndex = selectedColorIndex < 0 ? 0 : selectedColorIndex;
        
        if (onColorChangedListener != null) {
            onColorChangedListener.colorChanged(colors[selectedColorIndex], selectedColorIndex);
        }
        
        invalidate();
        
        return true;
    }
    
    public void setOnColorChangedListener(
            OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }
    
    public interface OnColorChangedListener {
        void colorChanged(int color, int index);
    }

    public int getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        
        initRgb();
        
        if (onColorChangedListener != null) {
            onColorChangedListener.colorChanged(baseColor, selectedColorIndex);
        }
    }

    public int getSelectedColorIndex() {
        return selectedColorIndex;
    }

    /**
     * No range check here; the value must stay within 0..255 because onDraw indexes colors with
     * it.
     */
    public void setSelectedColorIndex(int selectedColorIndex) {
        this.selectedColorIndex = selectedColorIndex;
        
        if (onColorChangedListener != null) {
            onColorChangedListener.colorChanged(baseColor, selectedColorIndex);
        }
    }
}
