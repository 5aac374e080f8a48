// Stand-in for the codeless data modeling service: writes SQL documents for new tables, combines them, and runs them on a datasource.
package com.torneno.codelessdatamodeling.services;

import com.torneno.codelessdatamodeling.CodelessDataModelingTracingContext;
import com.torneno.codelessdatamodeling.entities.CodelessDataModelingGenerationResult;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.CodelessDataModelingFieldType;
import com.torneno.datasources.DataSourceConnector;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.type.cdt.value.CodelessDataModelingColumn;
import com.torneno.type.cdt.value.CodelessDataModelingDto;
import com.torneno.type.cdt.value.DesignerDtoRecordRelationshipCfg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A SQL document is kept in memory under a number: DDL statements, then rows to insert, which
 * publishing binds as PreparedStatement parameters. Every failure is returned as a failure result
 * with an error dictionary.
 */
public class CodelessDataModelingManager {
    private static final Logger LOG = LoggerFactory.getLogger(CodelessDataModelingManager.class);
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private record Insert(String tableName, List<String> columns, List<Object> values) {
        String sql() {
            return "INSERT INTO " + tableName + " (" + String.join(", ", columns) + ") VALUES ("
                    + values.stream().map(value -> "?").collect(Collectors.joining(", ")) + ")";
        }
    }

    private record SqlDocument(String name, List<String> statements, List<Insert> inserts) {
        String text() {
            List<String> lines = new ArrayList<>(statements);
            inserts.forEach(insert -> lines.add(insert.sql()));
            return lines.stream().map(line -> line + ";").collect(Collectors.joining("\n"));
        }
    }

    private final DataSourceConnector dataSourceConnector;
    private final Map<Long, SqlDocument> documents = new ConcurrentHashMap<>();
    private final AtomicLong nextDocumentId = new AtomicLong(1);

    public CodelessDataModelingManager(DataSourceConnector dataSourceConnector) {
        this.dataSourceConnector = dataSourceConnector;
    }

    /**
     * Writes the SQL that creates the dto's table: a sequence TABLE_SQ for an integer primary key,
     * the table with its columns, and a foreign key for each MANY_TO_ONE relationship, whose target
     * table and column come from the source field metadata. Each table value is one row to insert.
     * This stand-in writes new tables only, so existing columns and the update, audit-column and
     * record-type flags must be empty or false.
     */
    public CodelessDataModelingGenerationResult generateSql(CodelessDataModelingTracingContext tracingContext, CodelessDataModelingDto dto,
                                                            List<CodelessDataModelingColumn> existingColumns, boolean isUpdate,
                                                            ImmutableDictionary[] tableValues, boolean addAuditColumns, boolean generateRecordType,
                                                            Map<String, RecordTypeSourceFieldMetadata> sourceFieldMetadata) {
        try {
            if (!existingColumns.isEmpty() || isUpdate || addAuditColumns || generateRecordType) {
                throw new IllegalArgumentException("Only new tables can be generated");
            }
            String table = identifier(dto.getTableName());
            List<String> statements = new ArrayList<>();
            List<String> columnDefinitions = new ArrayList<>();
            String primaryKey = null;
            for (CodelessDataModelingColumn column : dto.getColumns()) {
                String definition = identifier(column.getColumnName()) + " " + column.getFieldType().getSqlType()
                        + (column.getFieldType() == CodelessDataModelingFieldType.TEXT ? "(" + column.getLength() + ")" : "");
                if (column.getUuid().equals(dto.getPkColumnUuid())) {
                    primaryKey = identifier(column.getColumnName());
                    if (column.getFieldType() == CodelessDataModelingFieldType.INTEGER) {
                        statements.add("CREATE SEQUENCE " + table + "_SQ");
                        definition += " DEFAULT NEXT VALUE FOR " + table + "_SQ";
                    }
                } else if (Boolean.TRUE.equals(column.isIsUnique())) {
                    definition += " UNIQUE";
                }
                columnDefinitions.add(definition);
            }
            if (primaryKey != null) {
                columnDefinitions.add("PRIMARY KEY (" + primaryKey + ")");
            }
            statements.add("CREATE TABLE " + table + " (" + String.join(", ", columnDefinitions) + ")");
            for (DesignerDtoRecordRelationshipCfg relationship : dto.getRelationships()) {
                if (RelationshipType.MANY_TO_ONE.name().equals(relationship.getRelationshipType())) {
                    statements.add(foreignKey(table, dto, relationship, sourceFieldMetadata));
                }
            }
            List<Insert> inserts = new ArrayList<>();
            for (ImmutableDictionary row : tableValues) {
                List<String> columns = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                row.forEach((recordFieldName, value) -> {
                    columns.add(identifier(columnForRecordField(dto, recordFieldName).getColumnName()));
                    values.add(value.getValue());
                });
                inserts.add(new Insert(table, columns, values));
            }
            return CodelessDataModelingGenerationResult.successResult(save(new SqlDocument(dto.getRecordTypeName(), statements, inserts)));
        } catch (RuntimeException e) {
            return failure(null, "generate SQL for " + dto.getTableName(), e);
        }
    }

    /** Joins the documents, in order, into a new one; with includeTableValues false only their DDL is kept. */
    public CodelessDataModelingGenerationResult combineSqlDocs(CodelessDataModelingTracingContext tracingContext, Value<?> existingDocumentId,
                                                               List<Long> sqlDocumentIds, String documentName, boolean includeTableValues) {
        List<Long> ids = new ArrayList<>();
        if (!existingDocumentId.isNull()) {
            ids.add(existingDocumentId.longValue());
        }
        ids.addAll(sqlDocumentIds);
        List<String> statements = new ArrayList<>();
        List<Insert> inserts = new ArrayList<>();
        for (Long id : ids) {
            SqlDocument document = documents.get(id);
            if (document == null) {
                return failure(null, "combine SQL documents", new IllegalArgumentException("No SQL document " + id));
            }
            statements.addAll(document.statements());
            if (includeTableValues) {
                inserts.addAll(document.inserts());
            }
        }
        return CodelessDataModelingGenerationResult.successResult(save(new SqlDocument(documentName, statements, inserts)));
    }

    /**
     * Runs the document on the datasource in one transaction, then checks that the table has the
     * expected number of columns. With dropExistingTable the table and its sequence are dropped first.
     */
    public CodelessDataModelingGenerationResult publishSql(CodelessDataModelingTracingContext tracingContext, String datasourceUuid,
                                                           Long sqlDocumentId, String tableName, boolean dropExistingTable, int expectedColumnCount) {
        SqlDocument document = documents.get(sqlDocumentId);
        if (document == null) {
            return failure(sqlDocumentId, "publish SQL", new IllegalArgumentException("No SQL document " + sqlDocumentId));
        }
        try (Connection connection = dataSourceConnector.getConnection(datasourceUuid)) {
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement()) {
                if (dropExistingTable) {
                    statement.execute("DROP TABLE IF EXISTS " + identifier(tableName) + " CASCADE");
                    statement.execute("DROP SEQUENCE IF EXISTS " + identifier(tableName) + "_SQ");
                }
                for (String sql : document.statements()) {
                    statement.execute(sql);
                }
                for (Insert insert : document.inserts()) {
                    try (PreparedStatement prepared = connection.prepareStatement(insert.sql())) {
                        for (int i = 0; i < insert.values().size(); i++) {
                            prepared.setObject(i + 1, insert.values().get(i));
                        }
                        prepared.executeUpdate();
                    }
                }
                int columnCount = countColumns(connection, tableName);
                if (columnCount != expectedColumnCount) {
                    throw new SQLException("Table " + tableName + " has " + columnCount + " columns, expected " + expectedColumnCount);
                }
                connection.commit();
            } catch (SQLException | RuntimeException e) {
                connection.rollback();
                throw e;
            }
            return CodelessDataModelingGenerationResult.successResult(sqlDocumentId);
        } catch (SQLException | RuntimeException e) {
            return failure(sqlDocumentId, "publish SQL to " + datasourceUuid, e);
        }
    }

    /** The document's SQL text, with a ? for each value bound when it is published; null when there is none. */
    public String getSqlDocumentText(Long sqlDocumentId) {
        SqlDocument document = documents.get(sqlDocumentId);
        return document == null ? null : document.text();
    }

    private String foreignKey(String table, CodelessDataModelingDto dto, DesignerDtoRecordRelationshipCfg relationship,
                              Map<String, RecordTypeSourceFieldMetadata> sourceFieldMetadata) {
        String column = dto.getColumns().stream().filter(candidate -> candidate.getUuid().equals(relationship.getSourceRecordTypeFieldUuid()))
                .map(CodelessDataModelingColumn::getColumnName).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No column for relationship " + relationship.getName()));
        RecordTypeSourceFieldMetadata target = sourceFieldMetadata.get(relationship.getTargetRecordTypeUuid());
        if (target == null) {
            throw new IllegalArgumentException("No table for the target of relationship " + relationship.getName());
        }
        String targetColumn = target.fields().stream().filter(field -> field.fieldUuid().equals(relationship.getTargetRecordTypeFieldUuid()))
                .map(SourceFieldMetadata::sourceFieldName).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No target column for relationship " + relationship.getName()));
        return "ALTER TABLE " + table + " ADD CONSTRAINT FK_" + table + "_" + identifier(column) + " FOREIGN KEY (" + identifier(column)
                + ") REFERENCES " + identifier(target.tableName()) + " (" + identifier(targetColumn) + ")";
    }

    private static CodelessDataModelingColumn columnForRecordField(CodelessDataModelingDto dto, String recordFieldName) {
        return dto.getColumns().stream().filter(column -> recordFieldName.equals(column.getRecordFieldName())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No column for record field " + recordFieldName));
    }

    private static int countColumns(Connection connection, String tableName) throws SQLException {
        try (ResultSet columns = connection.getMetaData().getColumns(null, null, tableName.toUpperCase(), null)) {
            int count = 0;
            while (columns.next()) {
                count++;
            }
            return count;
        }
    }

    /** Names are written into SQL unquoted, so only plain identifiers are accepted. */
    private static String identifier(String name) {
        if (name == null || !IDENTIFIER.matcher(name).matches()) {
            throw new IllegalArgumentException("Not a plain SQL identifier: " + name);
        }
        return name;
    }

    private Long save(SqlDocument document) {
        long id = nextDocumentId.getAndIncrement();
        documents.put(id, document);
        return id;
    }

    private static CodelessDataModelingGenerationResult failure(Long sqlDocumentId, String step, Exception e) {
        LOG.warn("Failed to {}: {}", step, e.getMessage());
        return CodelessDataModelingGenerationResult.failureResult(sqlDocumentId, ReturnDictionary.returnErrorMap("Failed to " + step + ": " + e.getMessage()));
    }
}
