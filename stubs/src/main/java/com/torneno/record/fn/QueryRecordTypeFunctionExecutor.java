// Stand-in for the host platform's synced-records query service: evaluates record queries over rows the host loads in memory.
package com.torneno.record.fn;

import com.torneno.common.query.FilterOperator;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AggregationFunction;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.query.RecordInstanceConsumer;
import com.torneno.record.query.ads.ComplexSyncedRecordQueryRunner;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;
import com.torneno.type.cdt.value.PagingInfo;
import com.torneno.type.cdt.value.QueryFilter;
import com.torneno.type.cdt.value.RecordAggregationColumn;
import com.torneno.type.cdt.value.RecordQuery;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Rows are maps of field uuid (or analyst custom field uuid) to Java values. A field path joins
 * segments with "/": a relationship of the record type, or "relUuid__APPIAN_INVERSE__" to go back
 * to the owner of a relationship that targets it; a leading "&" addresses the related record
 * itself. Filters hold on a path through a to-many relationship when any related record passes;
 * AND_ALL over paths through one to-many relationship asks one related record to pass them all.
 */
public class QueryRecordTypeFunctionExecutor {
    private static final String INVERSE_SUFFIX = "__APPIAN_INVERSE__";
    private static final String RELATIONSHIP_PREFIX = "&";

    private record Hop(ReadOnlyRecordRelationship relationship, boolean inverse, SupportsReadOnlyReplicatedRecordType target) {
        boolean toMany() {
            RelationshipType type = relationship.getRelationshipType();
            return type == RelationshipType.MANY_TO_MANY || type == (inverse ? RelationshipType.MANY_TO_ONE : RelationshipType.ONE_TO_MANY);
        }
    }

    private final ReplicatedRecordTypeLookup recordTypeLookup;
    private final Map<String, List<Map<String, Object>>> rowsByRecordType = new ConcurrentHashMap<>();

    public QueryRecordTypeFunctionExecutor(ReplicatedRecordTypeLookup recordTypeLookup) {
        this.recordTypeLookup = recordTypeLookup;
    }

    /** Replaces the synced rows of a record type. */
    public void loadRows(String recordTypeUuid, List<Map<String, Object>> rows) {
        rowsByRecordType.put(recordTypeUuid, List.copyOf(rows));
    }

    public Value evaluateQueryRecordTypeFunction(QueryRecordTypeParameters parameters, AppianScriptContext context,
                                                 NoopRecordTypeVersionValidator versionValidator) {
        SupportsReadOnlyReplicatedRecordType recordType = recordType(parameters.getRecordTypeUuid());
        // The validator type here is the no-op one, whose validate has an empty body, so the stub
        // never rejects a record type because of its version.
        versionValidator.validate(recordType);
        RecordQuery query = (RecordQuery) parameters.getQuery().getValue();
        // Only the query's logical expression filters rows here. The search term, searchable
        // selection, applied user filters and related record data stored in the parameters are
        // never read, so they narrow nothing in the stub.
        List<Map<String, Object>> rows = new ArrayList<>(rows(recordType).stream()
                .filter(row -> matches(query.getLogicalExpression(), recordType, row, ""))
                .toList());
        if (!parameters.isForceNoIdSort() && recordType.getRecordIdSourceField() != null) {
            String idField = recordType.getRecordIdSourceField().getUuid();
            rows.sort(Comparator.comparing(row -> normalize(row.get(idField)), QueryRecordTypeFunctionExecutor::compare));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (query.getAggregation() != null) {
            Map<String, Object> counts = new LinkedHashMap<>();
            for (RecordAggregationColumn column : query.getAggregation().getColumns()) {
                // Any aggregation column other than an ungrouped DISTINCT_COUNT throws here, so
                // grouped or other aggregate queries cannot run against the stub.
                if (column.getAggregationFunction() != AggregationFunction.DISTINCT_COUNT || column.isIsGrouping()) {
                    throw new IllegalArgumentException("Only ungrouped distinct counts are supported, not " + column.getAggregationFunction());
                }
                counts.put(column.getAlias(), rows.stream().flatMap(row -> values(recordType, row, column.getField()).stream())
                        .filter(Objects::nonNull).map(QueryRecordTypeFunctionExecutor::normalize).distinct().count());
            }
            result.put("data", new Variant[]{new Variant(Value.valueOf(counts))});
        } else if (parameters.isExportToParquet()) {
            // Despite the flag name, the export writes a temporary JSON lines file, not a Parquet
            // file. Every value in it is turned into text, and nulls stay null. The file's path is
            // returned under the export key.
            result.put(ComplexSyncedRecordQueryRunner.EXPORT_PATH_KEY, export(parameters, recordType, rows));
        } else if (query.getPagingInfo().getBatchSize() == -1 && parameters.getRecordInstanceConsumer() != null) {
            stream(parameters, recordType, rows);
        } else {
            PagingInfo paging = query.getPagingInfo();
            int from = Math.min(Math.max(paging.getStartIndex() - 1, 0), rows.size());
            int to = paging.getBatchSize() < 0 ? rows.size() : Math.min(from + paging.getBatchSize(), rows.size());
            result.put("data", rows.subList(from, to).stream()
                    .map(row -> new Variant(Value.valueOf(nestedRow(parameters, recordType, row)))).toArray(Variant[]::new));
        }
        if (parameters.isFetchTotalCount()) {
            result.put("totalCount", rows.size());
        }
        return Value.valueOf(result);
    }

    private void stream(QueryRecordTypeParameters parameters, SupportsReadOnlyReplicatedRecordType recordType, List<Map<String, Object>> rows) {
        RecordInstanceConsumer consumer = parameters.getRecordInstanceConsumer();
        consumer.setQueryData(parameters, recordType.getRecordIdSourceField());
        List<Map<String, Object>> flatRows = rows.stream().map(row -> flatRow(parameters, recordType, row)).toList();
        if (consumer.shouldAcceptRecordInstanceList()) {
            int rowsPerChunk = ((Number) parameters.getTopLevelOptions().getOrDefault("rowsPerChunk", Math.max(flatRows.size(), 1))).intValue();
            Lists.partition(flatRows, rowsPerChunk).forEach(consumer::onRecordInstanceList);
        } else {
            flatRows.forEach(consumer::onRecordInstance);
        }
        consumer.onComplete(Map.of("rowCount", flatRows.size()));
    }

    /** Writes the rows, one JSON object a line, to a new file and gives its path. */
    private String export(QueryRecordTypeParameters parameters, SupportsReadOnlyReplicatedRecordType recordType, List<Map<String, Object>> rows) {
        try {
            Path file = Files.createTempFile("records-" + recordType.getUuid() + "-", ".jsonl");
            Gson gson = new Gson();
            try (Writer writer = Files.newBufferedWriter(file)) {
                for (Map<String, Object> row : rows) {
                    Map<String, String> line = new LinkedHashMap<>();
                    flatRow(parameters, recordType, row).forEach((key, value) -> line.put(key, value == null ? null : value.toString()));
                    writer.write(gson.toJson(line));
                    writer.write("\n");
                }
            }
            return file.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Could not export records of " + recordType.getUuid(), e);
        }
    }

    private Map<String, Object> flatRow(QueryRecordTypeParameters parameters, SupportsReadOnlyReplicatedRecordType recordType, Map<String, Object> row) {
        Map<String, Object> flat = new LinkedHashMap<>();
        for (String path : parameters.getSelection()) {
            List<Object> values = values(recordType, row, path);
            flat.put(path.replace("/", "--"), values.isEmpty() ? null : values.get(0));
        }
        for (AnalystCustomFieldDto field : parameters.getAnalystCustomFields()) {
            flat.put(field.getUuid(), row.get(field.getUuid()));
        }
        return flat;
    }

    /** Related records are nested maps under the relationship uuid, or null when there is none. */
    private Map<String, Object> nestedRow(QueryRecordTypeParameters parameters, SupportsReadOnlyReplicatedRecordType recordType, Map<String, Object> row) {
        Map<String, Object> nested = new LinkedHashMap<>();
        for (String path : parameters.getSelection()) {
            putNested(nested, recordType, row, path.split("/"), 0);
        }
        for (AnalystCustomFieldDto field : parameters.getAnalystCustomFields()) {
            nested.put(field.getUuid(), row.get(field.getUuid()));
        }
        return nested;
    }

    @SuppressWarnings("unchecked")
    private void putNested(Map<String, Object> target, SupportsReadOnlyReplicatedRecordType recordType, Map<String, Object> row,
                           String[] segments, int index) {
        String segment = segments[index];
        if (index == segments.length - 1) {
            target.put(segment, row.get(segment));
            return;
        }
        Hop hop = hop(recordType, segment);
        List<Map<String, Object>> related = related(hop, row);
        if (related.isEmpty()) {
            target.put(segment, null);
        } else {
            Map<String, Object> child = (Map<String, Object>) target.computeIfAbsent(segment, key -> new LinkedHashMap<>());
            putNested(child, hop.target(), related.get(0), segments, index + 1);
        }
    }

    private boolean matches(Object item, SupportsReadOnlyReplicatedRecordType recordType, Map<String, Object> row, String prefix) {
        Object raw = unwrap(item);
        if (raw == null) {
            return true;
        }
        if (raw instanceof QueryFilter) {
            return test((QueryFilter) raw, recordType, row, prefix);
        }
        LogicalExpression expression = (LogicalExpression) raw;
        List<Object> items = expression.getLogicalExpressionOrFilterOrSearch() == null ? List.of() : expression.getLogicalExpressionOrFilterOrSearch();
        switch (expression.getOperator()) {
            case OR:
                return items.isEmpty() || items.stream().anyMatch(child -> matches(child, recordType, row, prefix));
            case AND_ALL:
                Optional<String> shared = sharedToManyHop(items, recordType, prefix);
                if (shared.isPresent()) {
                    Hop hop = hop(recordType, shared.get());
                    String childPrefix = prefix + shared.get() + "/";
                    return related(hop, row).stream().anyMatch(relatedRow ->
                            items.stream().allMatch(child -> matches(child, hop.target(), relatedRow, childPrefix)));
                }
                return items.stream().allMatch(child -> matches(child, recordType, row, prefix));
            default:
                return items.stream().allMatch(child -> matches(child, recordType, row, prefix));
        }
    }

    /** The to-many relationship that starts every filter path below the items, if there is one. */
    private Optional<String> sharedToManyHop(List<Object> items, SupportsReadOnlyReplicatedRecordType recordType, String prefix) {
        List<String> paths = new ArrayList<>();
        items.forEach(item -> collectPaths(item, paths));
        if (paths.isEmpty()) {
            return Optional.empty();
        }
        String first = null;
        for (String path : paths) {
            String local = path.startsWith(prefix) ? path.substring(prefix.length()) : null;
            if (local == null || local.startsWith(RELATIONSHIP_PREFIX) || !local.contains("/")) {
                return Optional.empty();
            }
            String segment = local.substring(0, local.indexOf('/'));
            if (first != null && !first.equals(segment)) {
                return Optional.empty();
            }
            first = segment;
        }
        return hop(recordType, first).toMany() ? Optional.of(first) : Optional.empty();
    }

    private void collectPaths(Object item, List<String> paths) {
        Object raw = unwrap(item);
        if (raw instanceof QueryFilter) {
            paths.add(((QueryFilter) raw).getField());
        } else if (raw instanceof LogicalExpression && ((LogicalExpression) raw).getLogicalExpressionOrFilterOrSearch() != null) {
            ((LogicalExpression) raw).getLogicalExpressionOrFilterOrSearch().forEach(child -> collectPaths(child, paths));
        }
    }

    private boolean test(QueryFilter filter, SupportsReadOnlyReplicatedRecordType recordType, Map<String, Object> row, String prefix) {
        FilterOperator operator = FilterOperator.fromSymbol(filter.getOperator());
        String path = filter.getField().substring(prefix.length());
        List<Object> present = values(recordType, row, path).stream().filter(Objects::nonNull).map(QueryRecordTypeFunctionExecutor::normalize).toList();
        if (operator == FilterOperator.IS_NULL || operator == FilterOperator.NOT_NULL) {
            return present.isEmpty() == (operator == FilterOperator.IS_NULL);
        }
        List<Object> operands = filter.getValueExpression() != null ? LiteralListReader.read(filter.getValueExpression()) : operands(filter.getValue());
        Predicate<Object> passes = value -> switch (operator) {
            case EQUALS -> compare(value, operands.get(0)) == 0;
            case NOT_EQUALS -> compare(value, operands.get(0)) != 0;
            case GREATER_THAN -> compare(value, operands.get(0)) > 0;
            case GREATER_THAN_OR_EQUAL -> compare(value, operands.get(0)) >= 0;
            case LESS_THAN -> compare(value, operands.get(0)) < 0;
            case LESS_THAN_OR_EQUAL -> compare(value, operands.get(0)) <= 0;
            case IN -> operands.stream().anyMatch(operand -> compare(value, operand) == 0);
            case NOT_IN -> operands.stream().noneMatch(operand -> compare(value, operand) == 0);
            case BETWEEN -> compare(value, operands.get(0)) >= 0 && compare(value, operands.get(1)) <= 0;
            default -> throw new IllegalArgumentException("Unsupported operator " + operator);
        };
        return present.stream().anyMatch(passes);
    }

    private static List<Object> operands(Value<?> value) {
        Object raw = value == null ? null : value.getValue();
        List<Object> operands = new ArrayList<>();
        if (raw instanceof Object[]) {
            for (Object item : (Object[]) raw) {
                operands.add(normalize(unwrap(item)));
            }
        } else {
            operands.add(normalize(raw));
        }
        return operands;
    }

    /** The values a path reaches from a row: one per related record, the records themselves for a "&" path. */
    private List<Object> values(SupportsReadOnlyReplicatedRecordType recordType, Map<String, Object> row, String path) {
        boolean relationshipItself = path.startsWith(RELATIONSHIP_PREFIX);
        String[] segments = (relationshipItself ? path.substring(1) : path).split("/");
        List<Map<String, Object>> current = List.of(row);
        SupportsReadOnlyReplicatedRecordType currentType = recordType;
        int hops = relationshipItself ? segments.length : segments.length - 1;
        for (int i = 0; i < hops; i++) {
            Hop hop = hop(currentType, segments[i]);
            current = current.stream().flatMap(currentRow -> related(hop, currentRow).stream()).toList();
            currentType = hop.target();
        }
        if (relationshipItself) {
            return new ArrayList<>(current);
        }
        String field = segments[segments.length - 1];
        List<Object> values = new ArrayList<>();
        current.forEach(currentRow -> values.add(currentRow.get(field)));
        return values;
    }

    private Hop hop(SupportsReadOnlyReplicatedRecordType recordType, String segment) {
        if (segment.endsWith(INVERSE_SUFFIX)) {
            String relationshipUuid = segment.substring(0, segment.length() - INVERSE_SUFFIX.length());
            for (String ownerUuid : rowsByRecordType.keySet()) {
                SupportsReadOnlyReplicatedRecordType owner = recordType(ownerUuid);
                Optional<ReadOnlyRecordRelationship> relationship = owner.getRecordRelationshipCfgsReadOnly().stream()
                        .filter(candidate -> candidate.getUuid().equals(relationshipUuid)
                                && candidate.getTargetRecordTypeUuid().equals(recordType.getUuid()))
                        .findFirst();
                if (relationship.isPresent()) {
                    return new Hop(relationship.get(), true, owner);
                }
            }
        } else {
            Optional<ReadOnlyRecordRelationship> relationship = recordType.getRecordRelationshipCfgsReadOnly().stream()
                    .filter(candidate -> candidate.getUuid().equals(segment)).findFirst();
            if (relationship.isPresent()) {
                return new Hop(relationship.get(), false, recordType(relationship.get().getTargetRecordTypeUuid()));
            }
        }
        throw new IllegalArgumentException("No relationship " + segment + " on record type " + recordType.getUuid());
    }

    private List<Map<String, Object>> related(Hop hop, Map<String, Object> row) {
        ReadOnlyRecordRelationship relationship = hop.relationship();
        String ownField = hop.inverse() ? relationship.getTargetRecordTypeFieldUuid() : relationship.getSourceRecordTypeFieldUuid();
        String otherField = hop.inverse() ? relationship.getSourceRecordTypeFieldUuid() : relationship.getTargetRecordTypeFieldUuid();
        Object key = row.get(ownField);
        if (key == null) {
            return List.of();
        }
        Object normalizedKey = normalize(key);
        return rows(hop.target()).stream().filter(other -> Objects.equals(normalize(other.get(otherField)), normalizedKey)).toList();
    }

    /** Filters and nested expressions arrive as Variants or Values holding them. */
    private static Object unwrap(Object item) {
        return item instanceof Variant ? ((Variant) item).getValue() : item instanceof Value ? ((Value<?>) item).getValue() : item;
    }

    private List<Map<String, Object>> rows(SupportsReadOnlyReplicatedRecordType recordType) {
        return rowsByRecordType.getOrDefault(recordType.getUuid(), List.of());
    }

    private SupportsReadOnlyReplicatedRecordType recordType(String uuid) {
        try {
            return recordTypeLookup.getByUuid_readOnly(uuid);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Numbers, dates (as epoch days) and timestamps (as epoch milliseconds) compare as doubles, times as text. */
    private static Object normalize(Object value) {
        if (value instanceof Timestamp) {
            return (double) ((Timestamp) value).getTime();
        }
        if (value instanceof java.sql.Date) {
            return (double) ((java.sql.Date) value).toLocalDate().toEpochDay();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof java.sql.Time) {
            return value.toString();
        }
        return value;
    }

    private static int compare(Object left, Object right) {
        if (left instanceof Double && right instanceof Double) {
            return Double.compare((Double) left, (Double) right);
        }
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        return left.toString().compareTo(right.toString());
    }

    /** Reads a literal list such as {1, 2.5, "text", true, null}; the stand-in evaluates no other expression. */
    static final class LiteralListReader {
        private final String text;
        private int position;

        private LiteralListReader(String text) {
            this.text = text.trim();
        }

        static List<Object> read(String expression) {
            LiteralListReader reader = new LiteralListReader(expression);
            List<Object> values = new ArrayList<>();
            if (!reader.text.startsWith("{") || !reader.text.endsWith("}")) {
                throw reader.unsupported();
            }
            reader.position = 1;
            reader.skipSpaces();
            while (reader.peek() != '}') {
                values.add(normalize(reader.literal()));
                reader.skipSpaces();
                if (reader.peek() == ',') {
                    reader.position++;
                    reader.skipSpaces();
                } else if (reader.peek() != '}') {
                    throw reader.unsupported();
                }
            }
            if (reader.position != reader.text.length() - 1) {
                throw reader.unsupported();
            }
            return values;
        }

        private Object literal() {
            if (peek() == '"') {
                StringBuilder value = new StringBuilder();
                position++;
                while (position < text.length()) {
                    char c = text.charAt(position++);
                    if (c == '"' && peek() == '"') {
                        value.append('"');
                        position++;
                    } else if (c == '"') {
                        return value.toString();
                    } else {
                        value.append(c);
                    }
                }
                throw unsupported();
            }
            int start = position;
            while (position < text.length() && ",}".indexOf(text.charAt(position)) < 0 && !Character.isWhitespace(text.charAt(position))) {
                position++;
            }
            String word = text.substring(start, position);
            if (word.equals("null")) {
                return null;
            }
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            try {
                return Double.valueOf(word);
            } catch (NumberFormatException e) {
                throw unsupported();
            }
        }

        private char peek() {
            return position < text.length() ? text.charAt(position) : '}';
        }

        private void skipSpaces() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }

        private IllegalArgumentException unsupported() {
            return new IllegalArgumentException("The stand-in records service has no expression engine and reads only literal lists, not: " + text);
        }
    }
}
