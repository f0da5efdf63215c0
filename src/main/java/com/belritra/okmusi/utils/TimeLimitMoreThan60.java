/*
 * Parses duration text of the form h:m:s, m:s or s and reports whether it is strictly longer than
 * one hour.
 */
package com.belritra.okmusi.utils;

public class TimeLimitMoreThan60 {
    public static boolean isGreaterThan60Minutes(String timeStr) {
        if (timeStr == null || timeStr.trim().isEmpty()) {
            return false;
        }

        String[] parts = timeStr.split(":");
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        if (parts.length == 3) {
            hours = Integer.parseInt(parts[0]);
            minutes = Integer.parseInt(parts[1]);
            seconds = Integer.parseInt(parts[2]);
        } else if (parts.length == 2) {
            minutes = Integer.parseInt(parts[0]);
            seconds = Integer.parseInt(parts[1]);
        } else if (parts.length == 1) {
            seconds = Integer.parseInt(parts[0]);
        }

        // For example, 1:00:01 gives 3601, so the result is true, while 60:00 gives exactly 3600
        // and returns false. Text with four or more parts leaves every field at zero.
        int totalSeconds = hours * 3600 + minutes * 60 + seconds;

        return totalSeconds > 3600;
    }

}
