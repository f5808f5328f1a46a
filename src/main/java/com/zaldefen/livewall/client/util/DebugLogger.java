/*
 * Static debug-log hooks that keep the last logged value of each parameter in static fields and
 * write a log line only when that value changes. Because the fields start at zero, a first value
 * of zero is never logged. recalculatedScale records the scaled width and height, which
 * prepareMessageLog later divides by when it logs ratios for sent and received items. The memory
 * helpers print heap figures through formatNumber. paintWall throttles status dumps to one every
 * 30 seconds.
 */
package com.zaldefen.livewall.client.util;

import android.os.Debug;
import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.connect.Executable;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.Message;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DebugLogger.
 * Keeps the last seen values of logged parameters and writes debug logs.
 */
public class DebugLogger {
    private static String TAG = "DebugLogger";
    private static String MEMTAG = "MEMORY";

    private static float curXOffset;
    private static float curYOffset;

    private static float curXOffsetStep;
    private static float curYOffsetStep;

    private static int curXPixelOffset;
    private static int curYPixelOffset;

    /**
     * Counts consecutive onOffsetsChanged calls whose six values all equal the last logged ones.
     * The count is reported and reset at the next change.
     */
    private static int unchOffsetsCount;

    /**
     * Boxes both numbers and compares them with equals, which for two Floats or two Integers
     * compares values. For example, xOffset 0.5 against a stored 0.25 goes to the changed list.
     */
    private static void addListItem(String paramName, Number param,
                                    Number curValue, List<String> chlist, List<String> unchlist) {
        String curItem = paramName + ": " + param;
        if (param.equals(curValue)) {
            unchlist.add(curItem);
        } else {
            chlist.add(curItem);
        }
    }

    public static void onOffsetsChanged(float xOffset, float yOffset,
                                        float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        // The stored values start at 0, so a first call with all zeros is counted as unchanged and
        // logs nothing.
        if (xOffset == curXOffset && yOffset == curYOffset &&
                xOffsetStep == curXOffsetStep && yOffsetStep == curYOffsetStep &&
                xPixelOffset == curXPixelOffset && yPixelOffset == curYPixelOffset) {
            unchOffsetsCount++;
            return;
        }

        if (unchOffsetsCount > 0) {
            Log.d(TAG, "offsets unchanged " + unchOffsetsCount + " times");
            unchOffsetsCount = 0;
        }

        LinkedList<String> chlist = new LinkedList<String>();
        LinkedList<String> unchlist = new LinkedList<String>();
        addListItem("xOffset", xOffset, curXOffset, chlist, unchlist);
        addListItem("yOffset", yOffset, curYOffset, chlist, unchlist);
        addListItem("xOffsetStep", xOffsetStep, curXOffsetStep, chlist, unchlist);
        addListItem("yOffsetStep", yOffsetStep, curYOffsetStep, chlist, unchlist);
        addListItem("xPixelOffset", xPixelOffset, curXPixelOffset, chlist, unchlist);
        addListItem("yPixelOffset", yPixelOffset, curYPixelOffset, chlist, unchlist);
        Log.d(TAG, "offsets changed: " + chlist + " (unchanged: " + unchlist + ")");

        // The stored values are updated only after logging, so the next call compares against what
        // was just printed.
        curXOffset = xOffset;
        curYOffset = yOffset;
        curXOffsetStep = xOffsetStep;
        curYOffsetStep = yOffsetStep;
        curXPixelOffset = xPixelOffset;
        curYPixelOffset = yPixelOffset;
    }

    private static int curNoOfDesktops;

    public static void calculatedNoOfDesktops(int noOfDesktops) {
        if (curNoOfDesktops != noOfDesktops) {
            Log.d(TAG, "noOfDesktops changed: " + noOfDesktops);
            curNoOfDesktops = noOfDesktops;
        }
    }

    private static int curDesktopStepSize;

    public static  void recalculatedDesktopStep(int desktopStepSize) {
        if (curDesktopStepSize != desktopStepSize) {
            Log.d(TAG, "desktopStepSize changed: " + desktopStepSize);
            curDesktopStepSize = desktopStepSize;
        }
    }

    private static float curXPixelsOffset;

    /**
     * Shares curXPixelsOffset with pixelOffsetByPixels, so a value already logged by either method
     * is not logged again by the other.
     */
    public static void pixelOffsetByDesktop(float xPixelsOffset, float xDesktopOffset) {
        if (curXPixelsOffset != xPixelsOffset) {
            Log.d(TAG, "xPixelsOffset (ByDesktop) changed: " + xPixelsOffset +
                    " (desktopOffset param: " + xDesktopOffset + ")");
            curXPixelsOffset = xPixelsOffset;
        }
    }

    public static void pixelOffsetByPixels(float xPixelsOffset, float xParamPixelsOffset) {
        if (curXPixelsOffset != xPixelsOffset) {
            Log.d(TAG, "xPixelsOffset (ByPixels) changed: " + xPixelsOffset +
                    " (xPixelsOffset param: " + xParamPixelsOffset + ")");
            curXPixelsOffset = xPixelsOffset;
        }
    }

    private static int curScreenWidth, curScreenHeight;
    private static int curScaledWidth, curScaledHeight;

    /**
     * Only a change of screen size logs and stores anything. A change in the scaled size alone
     * leaves curScaledWidth and curScaledHeight as they were.
     */
    public static void recalculatedScale(int screenWidth, int screenHeight,
                                   double scaleFactor, int scaledWidth, int scaledHeight) {
        if (curScreenWidth != screenWidth || curScreenHeight != screenHeight) {
            Log.d(TAG, "Screen Width, and Height changed: " +
                    screenWidth + "," + screenHeight + "(scaleFactor: " + scaleFactor +
                    ", scaledWidth: " + scaledWidth + ", scaledHeight: " + scaledHeight + ")");
            curScreenWidth = screenWidth;
            curScreenHeight = screenHeight;
            curScaledWidth = scaledWidth;
            curScaledHeight = scaledHeight;
        }
    }

    public static void logExecutable(Executable e) {
        //describe executed commands (executables)
        Log.d(TAG, "Executed: " + e.log());
    }

    /**
     * Builds a map from the message entries so that the same ratio logic used for received items
     * can read x, y and size.
     */
    public static void sendMessage(Message msg) {
        //describe messages sent to server
        List<String> list = new LinkedList<String>();
        List<String> rlist = new LinkedList<String>();
        prepareMessageLog(asMap(msg), list, rlist);
        Log.d(TAG, "Sending message: " + msg.entrySet() +
                   "\n  - Original dimensions: " + list +
                   "\n  - Original ratios: " + rlist);
    }

    private static Map<String, Object> asMap(Message msg) {
        Set<Map.Entry<String, Object>> set = msg.entrySet();
        HashMap<String, Object> ret = new HashMap<String, Object>();
        for (Map.Entry<String, Object> ent : set) {
            ret.put(ent.getKey(), ent.getValue());
        }
        return ret;
    }

    /**
     * Expects x, y and size as String values that parse to int. Any other type throws
     * ClassCastException, and a non-numeric string throws NumberFormatException. Each value is
     * multiplied by WallPainter.scaleFactor and rounded. For example, x "100" with factor 1.5
     * gives 150, and with curScaledWidth 600 the ratio is 0.25. Before recalculatedScale has run,
     * the divisors are 0, so the ratios print as Infinity or NaN.
     */
    private static void prepareMessageLog(Map<String, Object> map, List list, List rlist) {
        String val = (String)map.get("x");
        if (val != null) {
            int pval = Integer.valueOf(val);
            int scaled = (int)Math.round(WallPainter.scaleFactor * pval);
            list.add("x: " + scaled);
            rlist.add("x: " + ((double)scaled / curScaledWidth));
        }

        val = (String)map.get("y");
        if (val != null) {
            int pval = Integer.valueOf(val);
            int scaled = (int)Math.round(WallPainter.scaleFactor * pval);
            list.add("y: " + scaled);
            rlist.add("y: " + ((double)scaled / curScaledHeight));
        }

        val = (String)map.get("size");
        if (val != null) {
            int pval = Integer.valueOf(val);
            int scaled = (int)Math.round(WallPainter.scaleFactor * pval);
            list.add("size: " + scaled);
            // size is divided by the scaled height, like y.
            rlist.add("size: " + ((double)scaled / curScaledHeight));
        }
        rlist.add("scale factor: " + WallPainter.scaleFactor);
    }

    /**
     * Logs the item's serialized map with the same scaled values and ratios as outgoing messages,
     * so both sides can be compared.
     */
    public static void onMessage(WallItem item) {
        //describe received items
        if (item == null) {
            Log.d(TAG, "onMessage: null");
            return;
        }

        Map<String, Object> map = item.getSerializedItem();
        List<String> list = new LinkedList<String>();
        List<String> rlist = new LinkedList<String>();
        prepareMessageLog(map, list, rlist);
        Log.d(TAG, "onMessage: " + map +
                    "\n  - Local dimensions: " + list +
                    "\n  - Local ratios: " + rlist);
    }

    /**
     * Logs only the coordinates; the text itself is not printed.
     */
    public static void drawText(String text, int x, int y) {
        Log.d(TAG, "drawText: x: " + x + ", y: " + y);
    }

    public static void tooManyNotDone(WallItem item) {
        String hash = "" + item.hashCode();
        Log.e(TAG, "Too many objects not done: " + hash);
    }

    private static long lastUsedMem;
    /**
     * Used memory is the Java heap's total minus its free space, and the diff is taken against the
     * previous call. The first call's diff equals the whole amount, because lastUsedMem starts at
     * 0.
     */
    public static void logLastUsedMemory(String message) {
        long numem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        long diff = numem - lastUsedMem;
        lastUsedMem = numem;
        Log.w(MEMTAG, "Memory used: " + numem + " (diff: " + diff + ") :: " + message);
    }

    // =====================

    public static void logSumOfFreeMemory() {
        // The figures are logged first. The sum is maxMemory minus the native allocated size plus
        // the Java heap total, and it can come out negative when native allocations are large.
        long availableMemory =
                Runtime.getRuntime().maxMemory();
        //suma przydzielonej pamieci w koncie heapu i pamieci w VM
        long allocatedMemory =
                Debug.getNativeHeapAllocatedSize() + Runtime.getRuntime().totalMemory();


        logMemoryStatus();
        logHeapStatus();
        // suma nieprzydzielonej zachowanej dla VM + wewnatrz heapu
        Log.d(MEMTAG, " SUM OF FREE MEMORY = " + formatNumber(availableMemory - allocatedMemory));
    }

    public static void logMemoryStatus()
    {
        Log.d(MEMTAG, " FREE memory = " + formatNumber(Runtime.getRuntime().freeMemory()));
        Log.d(MEMTAG, " TOTAL memory = " + formatNumber(Runtime.getRuntime().totalMemory()));
        Log.d(MEMTAG, " MAX memory = " + formatNumber(Runtime.getRuntime().maxMemory()));
    }

    public static void logHeapStatus()
    {
        Log.d(MEMTAG, " FREE heap size = " + formatNumber(Debug.getNativeHeapFreeSize()));
        Log.d(MEMTAG, " ALLOCATED heap size = " + formatNumber(Debug.getNativeHeapAllocatedSize()));
        Log.d(MEMTAG, " NATIVE heap size = " + formatNumber(Debug.getNativeHeapSize()));
    }

    // adds dots every 3 digits
    public static String formatNumber(long x)
    {
        // Walks the digits from the right and puts a dot before every third one. For example,
        // 1234567 gives "1.234.567". The sign is stripped first and added back at the end, so
        // -1000 gives "-1.000".
        String xx = "" + x;
        String formatted = "";
        boolean minus = x < 0;

        if (minus)
            xx = xx.substring(1);

        int d = 0;
        for (int i = xx.length() - 1; i >= 0; i--)
        {
            if (d % 3 == 0 && d > 0)
            {
                formatted = "." + formatted;
            }
            formatted = xx.substring(i, i + 1) + formatted;
            d++;
        }

        if (formatted.substring(0, 1).equals("."))
            formatted = formatted.substring(1);
        if (minus)
            formatted = "-" + formatted;

        return formatted;
    }

    // =====================

    private static final int statusDumpPeriod = 30 * 1000;
    /**
     * Starts at 0, so the first paintWall call dumps the status at once.
     */
    private static long lastStatusDump;

    /**
     * Dumps the status only when more than 30 seconds have passed since the last dump, however
     * often the wall is painted.
     */
    public static void paintWall() {
        long now = System.currentTimeMillis();
        if (now - lastStatusDump > statusDumpPeriod) {
            lastStatusDump = now;
            WallApplication.getAppContext().getStatus().dump();
        }
    }

    /**
     * Reads the file length at logging time, so the file must still exist to report its real size.
     */
    public static void uploaded(File tempFile, String key) {
        Log.d(TAG, "Uploaded file to server: " + tempFile + " (len: " +
                tempFile.length() + "), got key: " + key);
    }

    /**
     * Logs only that the call happened; no token contents are written.
     */
    public static void validateToken(AuthInfo auth) {
        Log.d(TAG, "validate called");
    }

    /**
     * Logs at warning level, once as a plain notice and once with the exception's message and
     * stack trace.
     */
    public static void logOldVersion(Exception err) {
        Log.w("OLD VERSION", "Skipping received item due to error. Most probably this version of Ludus is out of date. Check for a new one");
        Log.w("OLD_VERSION", err.getMessage(), err);
    }
}
