package com.solromex.bible.louis.segond1910;

/**
 * Hands out PendingIntent request codes, each one new. They start above the codes the screens
 * use as literals (1-3 for the sound types, 50 for write settings).
 */
public final class RequestCodes {
    private static int nextCode = 100;

    private RequestCodes() {
    }

    public static synchronized int next() {
        return nextCode++;
    }
}
