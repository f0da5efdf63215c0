/*
 * Three click throttles with 500, 800 and 1000 ms windows, each a static timestamp shared by every
 * caller of that method.
 */
package com.brimevia.lib.utils;

/**
 * Each method keeps its own last accepted click, so the three intervals do not affect each other.
 * A fast click is not recorded, so the interval counts from the last accepted one.
 */
public class DoubleClickUtils {
    /**
     * Starts at 0, so the first call is never fast.
     */
    private static long lastClickTime;
    private static long lastClickTime800;
    private static long lastClickTime1000;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastClick_800() {
        long time = System.currentTimeMillis();
        // Clicks at 0, 500 and 800 ms give false, true, false: the 500 ms click is not recorded,
        // so 800 is measured from 0.
        if (time - lastClickTime800 < 800) {
            return true;
        }
        lastClickTime800 = time;
        return false;
    }

    public static boolean isFastClick_1000() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime1000 < 1000) {
            return true;
        }
        lastClickTime1000 = time;
        return false;
    }
}
