package com.torneno.recordevents.util;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.DateTimeUtils;
import com.torneno.core.type.Cast;
import com.torneno.recordevents.queries.RecordsQueryResultSetField;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.sql.Date;
import java.sql.Time;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Flattens one record row, including the fields of related records, into a single map keyed by
 * field name. Names from every relationship level share that map, so a repeated name overwrites
 * the earlier entry.
 */
public final class ParseRecordData {
    /**
     * Every null or absent value in both the streamed and the paged path is stored as this empty
     * string.
     */
    private static final String NULL_VALUE = "";

    private ParseRecordData() {}

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    /**
     * Converts rowValue, which contains a row of data returned from records service, to a map where the key display name of each analyst and
     * record field maps to the value of the field for the row.
     *
     * @param rowValue        map of the row's data, keyed by the "--" joined uuid path of each field
     * @param fieldsList      List of the fields queried from records service
     * @param analystCustomFields List of AnalystCustomFieldDto of analyst custom fields
     * @return A map for rowValue with keys as field names and associated values
     */
    public static Map<String, Object> convertStreamedDataRowToNameToObjectMap(final Map rowValue,
                                                                              List<RecordsQueryResultSetField> fieldsList,
                                                                              List<AnalystCustomFieldDto> analystCustomFields) {
        Map<String, Object> nameToObjectDataMap = new HashMap<>();
        // Starts with an empty path, so a top-level field is looked up by its own uuid alone.
        addStreamedDataToMap(nameToObjectDataMap, fieldsList, analystCustomFields, rowValue, List.of());
        return nameToObjectDataMap;
    }

    /**
     * Converts rowMap, which contains a row of data returned from records service to a map where the key display name of each analyst and
     * record field maps to the value of the field for the row.
     *
     * @param rowMap         ImmutableDictionary value for the row returned from records service
     * @param fieldsList     List of RecordsQueryResultSetField representing all top level columns of the record query
     * @param analystCustomFields  List of AnalystCustomFieldDto of analyst custom fields
     * @return                   Map representing the single row returned from records service
     */
    public static Map<String, Object> convertPagedDataRowToMap(ImmutableDictionary rowMap,
                                                                   List<RecordsQueryResultSetField> fieldsList,
                                                                   List<AnalystCustomFieldDto> analystCustomFields) {
        Map<String, Object> nameToObjectDataMap = new HashMap<>();
        addPagedResultsToMap(nameToObjectDataMap, fieldsList, analystCustomFields, rowMap);
        return nameToObjectDataMap;
    }

    /**
     * Recursive helper function to iterate through relationship record columns to populate a row map with data fields retrieved from records
     * service
     *
     * @param nameToObjectDataMap map from field display name to the field's value for the row
     * @param recordsQueryResultSetFields  List of RecordsQueryResultSetField representing the current level's columns
     * @param row                      Map containing the current level's data for a single row
     * @param relationshipPathList          List of Strings representing relationshipPath of the parent record columns
     */
    private static void addStreamedDataToMap(Map<String, Object> nameToObjectDataMap,
                                             List<RecordsQueryResultSetField> recordsQueryResultSetFields,
                                             List<AnalystCustomFieldDto> analystCustomFields,
                                             Map<String, Object> row,
                                             List<String> relationshipPathList) {
        for (RecordsQueryResultSetField recordsQueryResultSetField : recordsQueryResultSetFields) {
            // Builds a new list per field so sibling fields never share a path. For example, path
            // [r1] plus field f2 gives the lookup key "r1--f2".
            List<String> newPathList = Stream.concat(relationshipPathList.stream(), Stream.of(recordsQueryResultSetField.getUuid())).toList();
            // A null row still writes an entry for every leaf field, so the map has the same keys
            // whether or not data exists.
            if (row == null) {
                if (recordsQueryResultSetField.isRelationship()) {
                    addStreamedDataToMap(nameToObjectDataMap, recordsQueryResultSetField.getRelatedRecordResultSetFields(),
                            Collections.emptyList(), null, newPathList);
                } else {
                    addToNameToObjectMap(nameToObjectDataMap, recordsQueryResultSetField.getFieldName(), null);
                }
            } else {
                if (recordsQueryResultSetField.isRelationship()) { // traverses to the next relationship level
                    // The streamed row is flat, so the same row map is passed down and nested
                    // values are found through the joined uuid path. Analyst custom fields are
                    // read only at the top level.
                    addStreamedDataToMap(nameToObjectDataMap, recordsQueryResultSetField.getRelatedRecordResultSetFields(),
                            Collections.emptyList(), row, newPathList);
                } else { // adds the data to the row map.
                    addToNameToObjectMap(nameToObjectDataMap, recordsQueryResultSetField.getFieldName(), row.get(String.join("--", newPathList)));
                }
            }
        }
        for (AnalystCustomFieldDto analystField : analystCustomFields) {
            if (row == null) {
                addToNameToObjectMap(nameToObjectDataMap, analystField.getDisplayName(), null);
            } else {
                // Analyst custom fields are keyed by their bare uuid, not by a joined path.
                addToNameToObjectMap(nameToObjectDataMap, analystField.getDisplayName(), row.get(analystField.getUuid()));
            }
        }
    }

    /**
     * In the paged result, related records are nested dictionaries, so each level is looked up by
     * the field's own uuid only.
     */
    private static void addPagedResultsToMap(Map<String, Object> nameToObjectDataMap,
                                             List<RecordsQueryResultSetField> recordsQueryResultSetFields,
                                             List<AnalystCustomFieldDto> analystCustomFields,
                                             ImmutableDictionary row) {
        for (RecordsQueryResultSetField recordsQueryResultSetField : recordsQueryResultSetFields) {
            if (row == null) {
                if (recordsQueryResultSetField.isRelationship()) {
                    addPagedResultsToMap(nameToObjectDataMap, recordsQueryResultSetField.getRelatedRecordResultSetFields(),
                            Collections.emptyList(), null);
                } else {
                    nameToObjectDataMap.put(recordsQueryResultSetField.getFieldName(), NULL_VALUE);
                }
            } else {
                final Value objectValue = row.getValue(recordsQueryResultSetField.getUuid());
                if (recordsQueryResultSetField.isRelationship()) {
                    addPagedResultsToMap(nameToObjectDataMap, recordsQueryResultSetField.getRelatedRecordResultSetFields(),
                            Collections.emptyList(), objectValue.isNull() ? null : (ImmutableDictionary) objectValue.getValue());
                } else {
                    nameToObjectDataMap.put(recordsQueryResultSetField.getFieldName(), convertValueToObject(objectValue));
                }
            }
        }
        for (AnalystCustomFieldDto analystField : analystCustomFields) {
            if (row == null) {
                nameToObjectDataMap.put(analystField.getDisplayName(), NULL_VALUE);
            } else {
                nameToObjectDataMap.put(analystField.getDisplayName(), convertValueToObject(row.getValue(analystField.getUuid())));
            }
        }
    }

    /**
     * Converts a typed Value the same way addToNameToObjectMap converts plain objects. Unlike that
     * method, booleans pass through unchanged.
     */
    private static Object convertValueToObject(Value value) {
        final Object result;
        if (value.isNull()) {
            result = NULL_VALUE;
        } else {
            final Type typeOfValue = value.getType();
            if (Type.STRING.equals(typeOfValue)) {
                // Strings are trimmed, so " abc " is stored as "abc".
                result = value.toString().trim();
            } else if (Type.TIME.equals(typeOfValue)) {
                // times are kept as their string form
                result = value.toString();
            } else if (Type.DATE.equals(typeOfValue)) {
                // A date value is held as an int. It is written as MM/dd/yyyy text.
                Date date = Cast.toJavaDate((int) value.getValue());
                result = DATE_FORMATTER.format(date.toLocalDate());
            } else if (Type.TIMESTAMP.equals(typeOfValue)) {
                // A timestamp value is held as a double. It is returned as a Java timestamp
                // object, not as text.
                result = DateTimeUtils.toJavaTimestamp((double) value.getValue());
            } else {
                result = value.getValue();
            }
        }
        return result;
    }

    /**
     * Adds the given field name and object to the map.
     * @param nameToObjectDataMap map from field display name to the field's value for the row
     * @param fieldName           name of the field to be added to the map
     * @param object              data for the field to be added to the map
     */
    private static void addToNameToObjectMap(Map<String, Object> nameToObjectDataMap, String fieldName, Object object) {
        Object finalValue;
        if (object == null) {
            finalValue = NULL_VALUE;
        } else if (object instanceof String) {
            // Trimming here matches the paged path, so both paths store the same text.
            finalValue = ((String) object).trim();
        } else if (object instanceof Time) {
            // times are kept as their string form
            finalValue = object.toString();
        } else if (object instanceof Date) {
            // Dates are written in the same MM/dd/yyyy form as in the paged path.
            finalValue = DATE_FORMATTER.format(((Date) object).toLocalDate());
        } else if (object instanceof Boolean) {
            // booleans are stored as 1 or 0
            finalValue = (Boolean) object ? 1 : 0;
        } else {
            finalValue = object;
        }
        nameToObjectDataMap.put(fieldName, finalValue);
    }
}
