package com.el.edp.util;

import java.time.Instant;
import java.util.Date;

/**
 * Stand-in for the platform's time helpers (com.el.edp.util).
 */
public abstract class EdpTimeUtil {

    public static Instant instantOfUtc(Date date) {
        return date == null ? null : date.toInstant();
    }

}
