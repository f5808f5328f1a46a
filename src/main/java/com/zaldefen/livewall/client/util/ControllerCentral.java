/*
 * Keeps one shared list of ModeChangeListener objects and passes each active-tool number it is
 * given to all of them, so separate components learn about a mode change without holding
 * references to each other.
 */
package com.zaldefen.livewall.client.util;

import java.util.ArrayList;
import java.util.List;

public  class ControllerCentral {
    public interface ModeChangeListener {
        void setActiveTool(int activeTool);
    }

    private static ControllerCentral instance = null;

    private List<ModeChangeListener> modeChangeListeners;

    private ControllerCentral() {
        modeChangeListeners = new ArrayList<ModeChangeListener>();
    }

    /**
     * Created lazily on the first call, so every later caller shares the same listener list.
     */
    public static ControllerCentral getInstance() {
        if (instance == null) {
            instance = new ControllerCentral();
        }
        return instance;
    }

    public void addModeChangeListener(ModeChangeListener listener) {
        modeChangeListeners.add(listener);
    }

    /**
     * Listeners are called in the order they were added. Nothing removes duplicates, so a listener
     * added twice is called twice.
     */
    public void triggerChangeModeEvent(int activeTool) {
        for(ModeChangeListener modeChangeListener : modeChangeListeners) {
            modeChangeListener.setActiveTool(activeTool);
        }
    }
}
