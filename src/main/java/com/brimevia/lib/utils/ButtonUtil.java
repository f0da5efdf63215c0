/*
 * One static timestamp is shared by all callers: taps at 0, 400 and 500 ms give false, true,
 * false, since 500 is not under 500.
 */
package com.brimevia.lib.utils;

/**
 * Guards a button against a second tap within 500 ms of the last accepted one.
 */
public class ButtonUtil {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
