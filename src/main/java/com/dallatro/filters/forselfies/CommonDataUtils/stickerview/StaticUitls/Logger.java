/*
 * Every public method funnels into write. write drops the call while logging is off, replaces a
 * null or empty tag with DEFAULT_TAG and a null message with "null", appends the stack trace of
 * any exception, and prints through Log.println. The exception forms build their message with
 * describe. The three that take a context prefix that message with the context's class name from
 * where. Any failure inside write is swallowed.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Logging helpers over android.util.Log. The code calls a few operations under several names:
 * a tagged message (log, debug, logDebug, logInfo), an exception (logException, error, log) and an
 * exception reported with its context and tag (logException, logError, reportException). None of
 * them throws, whatever it is given.
 */
public class Logger {

    /**
     * Tag used by the tagless exception forms and in place of a null or empty tag.
     */
    private static final String DEFAULT_TAG = "forselfies";

    /**
     * Set by AppUtils.init; logging is on until then.
     */
    static volatile boolean enabled = true;

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(Throwable e) {
        write(Log.ERROR, DEFAULT_TAG, describe(e), e);
    }

    public static void logException(Throwable e) {
        write(Log.ERROR, DEFAULT_TAG, describe(e), e);
    }

    public static void error(Throwable e) {
        write(Log.ERROR, DEFAULT_TAG, describe(e), e);
    }

    public static void logException(Context context, String tag, Throwable e) {
        write(Log.ERROR, tag, where(context) + describe(e), e);
    }

    public static void logError(Context context, String tag, Throwable e) {
        write(Log.ERROR, tag, where(context) + describe(e), e);
    }

    public static void reportException(Context context, String tag, Throwable e) {
        write(Log.ERROR, tag, where(context) + describe(e), e);
    }

    /**
     * For example, an IllegalStateException with message "x" gives
     * "java.lang.IllegalStateException: x", and a null message shows as "null".
     */
    private static String describe(Throwable e) {
        if (e == null) {
            return "null exception";
        }
        return e.getClass().getName() + ": " + e.getMessage();
    }

    /**
     * An Activity subclass MainActivity gives "[MainActivity] ", and the trailing space separates
     * it from the description.
     */
    private static String where(Context context) {
        return context == null ? "" : "[" + context.getClass().getSimpleName() + "] ";
    }

    private static void write(int priority, String tag, String msg, Throwable e) {
        // Checked first, so nothing is formatted while logging is off.
        if (!enabled) {
            return;
        }
        try {
            String safeTag = (tag == null || tag.length() == 0) ? DEFAULT_TAG : tag;
            String safeMsg = msg == null ? "null" : msg;
            if (e != null) {
                safeMsg = safeMsg + '\n' + Log.getStackTraceString(e);
            }
            Log.println(priority, safeTag, safeMsg);
        } catch (Throwable ignored) {
            // Logging must never break the caller.
        }
    }
}
