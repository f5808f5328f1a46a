package com.zaldefen.livewall.client.util;

import android.os.Debug;

/**
 * Provides an estimate of the available memory, i.e. the max memory as given by the VM minus the native heap
 * allocation minus the memory in use by the VM, and classifies the device by its maximum memory.
 */
public class MemoryInspector {
	static public final int LOW_MEMORY_CLASS = 0;
	static public final int MEDIUM_MEMORY_CLASS = 1;
	static public final int HIGH_MEMORY_CLASS = 2;
	
	/**
	 * Identify the memory class of the current phone.
	 * @return one of (LOW_MEMORY_CLASS, MEDIUM_MEMORY_CLASS, or HIGH_MEMORY_CLASS)
	 */
	static public int getMemoryClass(String architecture) {
		// Below 20,000,000 bytes counts as low, below 30,000,000 as medium, and anything else as
		// high.
		long maxMemory = Runtime.getRuntime().maxMemory();
		if (maxMemory < 20000000L) return LOW_MEMORY_CLASS;
		else if (maxMemory < 30000000L) return MEDIUM_MEMORY_CLASS;
		else return HIGH_MEMORY_CLASS;
	}
	
	/**
	 * @return true if the available app memory is less than a certain threshold.
	 */
	static public boolean isRunningLowOnMemory() {
		// For example, a 32,000,000 max, 4,000,000 native and 10,000,000 used leaves 18,000,000.
		// That is above the high class threshold of 11,000,000, so the result is false.
		long availMemory = Runtime.getRuntime().maxMemory()
				- Debug.getNativeHeapAllocatedSize()
				- (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		int threshold = 0;
		switch(MemoryInspector.getMemoryClass("")) {
			case LOW_MEMORY_CLASS: threshold = 2520000; break;
			case MEDIUM_MEMORY_CLASS: threshold =  5500000; break;
			case HIGH_MEMORY_CLASS: threshold = 11000000; break;
		}
		return availMemory < threshold;
	}
	
	/**
	 * @return true if the available app memory is less than a certain threshold.
	 */
	static public boolean isRunningVeryLowOnMemory(String architecture) {
		// These thresholds are below those in isRunningLowOnMemory for each class, so very low
		// implies low.
		long availMemory = Runtime.getRuntime().maxMemory()
				- Debug.getNativeHeapAllocatedSize()
				- (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		int threshold = 0;
		switch(MemoryInspector.getMemoryClass("")) {
			case LOW_MEMORY_CLASS: threshold = 2000000; break;
			case MEDIUM_MEMORY_CLASS: threshold =  3500000; break;
			case HIGH_MEMORY_CLASS: threshold = 7000000; break;
		}
		return availMemory < threshold;
	}
	
	
	/**
	 * @return the number of frames to render before performing one update (eliminated frames are not presented).
	 */
	static public int getFrameEliminationFactor() {
		//TODO: how do we do this for multiple walls.
		int numFrames = 0;
		switch(getMemoryClass("")) {
		case LOW_MEMORY_CLASS: numFrames = 6; break;
		case MEDIUM_MEMORY_CLASS: numFrames = 3; break;
		case HIGH_MEMORY_CLASS: numFrames = 1; break;
		}
		// 1 presents every frame. 6 presents one frame in six.
		return numFrames;
	}
}
