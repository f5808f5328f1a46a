/*
 * A double-tap listener that consumes only the double tap itself, returning true for it. Confirmed
 * single taps and the events inside a double tap return false, so they stay unhandled here.
 */
package com.zaldefen.livewall.client.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a double tap as handled, and nothing else.
 */
public class DoubleTapHandler implements GestureDetector.OnDoubleTapListener {

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
