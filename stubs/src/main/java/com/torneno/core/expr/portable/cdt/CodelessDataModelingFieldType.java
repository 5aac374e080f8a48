// Stand-in for the host platform's column types of generated tables, with the SQL type each is written as.
package com.torneno.core.expr.portable.cdt;

public enum CodelessDataModelingFieldType {
    TEXT("VARCHAR"),
    INTEGER("INTEGER"),
    DECIMAL("DOUBLE PRECISION"),
    DATE("DATE"),
    DATETIME("TIMESTAMP"),
    BOOLEAN("BOOLEAN"),
    USERNAME("VARCHAR(255)"),
    GROUP("INTEGER");

    private final String sqlType;

    CodelessDataModelingFieldType(String sqlType) {
        this.sqlType = sqlType;
    }

    public String getSqlType() {
        return sqlType;
    }
}
