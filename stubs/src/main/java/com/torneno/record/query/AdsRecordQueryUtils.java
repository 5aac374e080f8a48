// Stand-in for the host platform's query path helpers.
package com.torneno.record.query;

import java.util.Arrays;
import java.util.List;

public final class AdsRecordQueryUtils {
    private AdsRecordQueryUtils() {
    }

    /** The relationship segments of a field path: "r1/r2/f" gives [r1, r2], "f" gives []. */
    public static List<String> getRelationshipPathFromQueryInfo(String fieldQueryInfo) {
        String[] segments = fieldQueryInfo.split("/");
        return Arrays.asList(segments).subList(0, segments.length - 1);
    }
}
