/*
 * Pins down where the cap starts. Exactly sixty minutes, written as 60:00 or 1:00:00, is allowed,
 * while one second more or 61:00 is capped, and an empty duration is never capped.
 */
package com.belritra.okmusi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The 60-minute cap that free users meet when they download a long video. */
public class TimeLimitMoreThan60Test {
    @Test
    public void onlyMediaLongerThanAnHourIsCapped() {
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes("60:00"));
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes("1:00:00"));
        assertTrue(TimeLimitMoreThan60.isGreaterThan60Minutes("1:00:01"));
        assertTrue(TimeLimitMoreThan60.isGreaterThan60Minutes("61:00"));
        assertFalse(TimeLimitMoreThan60.isGreaterThan60Minutes(""));
    }
}
