// Stand-in for the host platform's storage casts: a Date storage value as a Java date.
package com.torneno.core.type;

import java.sql.Date;
import java.time.LocalDate;

public final class Cast {
    private Cast() {
    }

    public static Date toJavaDate(int daysSinceEpoch) {
        return Date.valueOf(LocalDate.ofEpochDay(daysSinceEpoch));
    }
}
