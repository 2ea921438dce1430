/*
 * One static deadline on the uptime clock is shared by both methods: markPressed sets it, and
 * isPressedRecently stays false until it is first set.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * Remembers a back press for a time window, so a second press inside it can be told apart.
 */
public class BackPressUtils {

    /**
     * End of the current window on the uptime clock; 0 means no press is recorded.
     */
    private static long windowEnd = 0L;

    public static boolean isPressedRecently() {
        return windowEnd != 0L && SystemClock.uptimeMillis() < windowEnd;
    }

    public static void markPressed(long windowMillis) {
        // A negative window is clamped to 0, which gives a window that is already over.
        windowEnd = SystemClock.uptimeMillis() + Math.max(0L, windowMillis);
    }
}
