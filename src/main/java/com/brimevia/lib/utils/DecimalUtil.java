/*
 * Rounds or truncates a double to a fixed number of decimals.
 */
package com.brimevia.lib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtil {

    /**
     * number with scale decimals, rounded half up when round is true, else cut off: 15.195 gives
     * 15.2 or 15.19.
     */
    public static double formatNumber(double number, int scale, boolean round) {
        // valueOf goes through the shortest decimal text, so 15.195 is rounded as written, not as
        // its binary approximation.
        return BigDecimal.valueOf(number).setScale(scale, round ? RoundingMode.HALF_UP : RoundingMode.DOWN).doubleValue();
    }
}
