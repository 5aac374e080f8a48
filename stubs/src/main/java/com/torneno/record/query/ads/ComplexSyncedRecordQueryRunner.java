// Stand-in for the host platform's synced-records query runner: only its export path reader is used here.
package com.torneno.record.query.ads;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;

public final class ComplexSyncedRecordQueryRunner {
    public static final String EXPORT_PATH_KEY = "exportPath";

    private ComplexSyncedRecordQueryRunner() {
    }

    public static final class ParquetPathUtil {
        private ParquetPathUtil() {
        }

        /** The path of the exported file, from the result of an export query. */
        public static String decodeExportPath(Value<?> queryResult) {
            Object path = ((Dictionary) queryResult.getValue()).get(EXPORT_PATH_KEY);
            if (path == null) {
                throw new IllegalArgumentException("The query result holds no export path");
            }
            return path.toString();
        }
    }
}
