/*
 * Debounces taps with one shared record of the last id and time. Taps on the same id at 0 ms and
 * 600 ms give false, then true. Every call restarts the window.
 */
package com.dalverex.Jp.utils;

import android.os.SystemClock;

public class ButtonUtil {
    private static final long INTERVAL_MS = 1000;
    private static int lastId;
    private static long lastTime;

    /** True when the same view id was clicked less than a second ago. */
    public static boolean isFastDoubleClick(int id) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = id == lastId && now - lastTime < INTERVAL_MS;
        lastId = id;
        lastTime = now;
        return fast;
    }
}
