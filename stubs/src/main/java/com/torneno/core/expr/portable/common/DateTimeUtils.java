// Stand-in for the host platform's date-time helpers: a Datetime storage value as a Java timestamp.
package com.torneno.core.expr.portable.common;

import java.sql.Timestamp;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    public static Timestamp toJavaTimestamp(double millisSinceEpoch) {
        return new Timestamp((long) millisSinceEpoch);
    }
}
