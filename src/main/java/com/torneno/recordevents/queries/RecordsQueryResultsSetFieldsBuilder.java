/*
 * Turns slash-separated UUID paths, as seen from one replicated record type, into a tree of
 * result-set field descriptors. build groups the paths by their first segment and looks each
 * segment up among the base type's source fields and relationships. It adds a leaf for a field, a
 * nested map node for a relationship, or an invalid entry for a UUID that matches neither. A
 * relationship node is filled by a new builder for the target record type. That builder gets the
 * remaining segments plus the same overrides and case flag, so recursion goes one level deeper per
 * path segment.
 */
package com.torneno.recordevents.queries;

import com.torneno.common.strings.AppianStringUtil;
import com.torneno.core.expr.portable.Type;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Configure with the setters, then call build. With a non-empty path list, build dereferences
 * baseRecordType, so it must be set first.
 */
public class RecordsQueryResultsSetFieldsBuilder {
    private final ReplicatedRecordTypeLookup recordTypeLookup;
    /**
     * True only for the top-level builder; nested builders set it false, so the record-id flag on
     * leaves applies only to the root type's own fields.
     */
    private boolean isInRootRecordType = true;
    private List<FieldPathSegmentData> fieldPathSegments;

    private SupportsReadOnlyReplicatedRecordType baseRecordType;
    /**
     * Accumulator that build appends to and returns as-is; it is never cleared, so calling build
     * twice on one instance adds the entries again.
     */
    private final List<RecordsQueryResultSetField> recordsQueryResultSetFields = new ArrayList<>();
    private boolean isCaseRecordType;
    /**
     * Both strategies receive the full original path, not the current segment, and a null result
     * means no override; the defaults always return null.
     */
    private Function<String, String> nameOverrideStrategy = (fullFieldPath) -> null;
    private Function<String, String> descriptionOverrideStrategy = (fullFieldPath) -> null;

    public RecordsQueryResultsSetFieldsBuilder(ReplicatedRecordTypeLookup recordTypeLookup) {
        this.recordTypeLookup = recordTypeLookup;
    }

    public RecordsQueryResultsSetFieldsBuilder setBaseRecordType(SupportsReadOnlyReplicatedRecordType baseRecordType) {
        this.baseRecordType = baseRecordType;
        return this;
    }

    public RecordsQueryResultsSetFieldsBuilder setIsInRootRecordType(boolean isInRootRecordType) {
        this.isInRootRecordType = isInRootRecordType;
        return this;
    }

    public RecordsQueryResultsSetFieldsBuilder setNameOverrideStrategy(Function<String, String> nameOverrideStrategy) {
        this.nameOverrideStrategy = nameOverrideStrategy;
        return this;
    }

    public RecordsQueryResultsSetFieldsBuilder setDescriptionOverrideStrategy(Function<String, String> descriptionOverrideStrategy) {
        this.descriptionOverrideStrategy = descriptionOverrideStrategy;
        return this;
    }

    public RecordsQueryResultsSetFieldsBuilder setFieldPaths(List<String> fieldPaths) {
        // Each entry starts with its full path as both the current part and the original path, so
        // the overrides still see the full path after segments are stripped during recursion.
        this.fieldPathSegments = fieldPaths.stream().map(fieldPath -> new FieldPathSegmentData(fieldPath, fieldPath)).collect(Collectors.toList());
        return this;
    }

    public RecordsQueryResultsSetFieldsBuilder setIsCaseRecordType(boolean isCaseRecordType) {
        this.isCaseRecordType = isCaseRecordType;
        return this;
    }

    /**
     * Used when calling recursively
     */
    public RecordsQueryResultsSetFieldsBuilder setFieldPathSegmentData(List<FieldPathSegmentData> fieldPathSegments) {
        this.fieldPathSegments = fieldPathSegments;
        return this;
    }

    public List<RecordsQueryResultSetField> build() {
        // With no paths, the empty accumulator is returned without touching baseRecordType.
        if (fieldPathSegments == null || fieldPathSegments.isEmpty()) {
            return recordsQueryResultSetFields;
        }

        // Example: paths a/b, a/c and x give the keys (a, no original) -> [b, c] and (x, x) -> [].
        // The map is a HashMap, so output order follows its iteration order, not input order.
        final Map<FieldPathSegmentData, List<FieldPathSegmentData>> firstRelationshipToChildrenMap = groupFieldsByFirstRelationship(fieldPathSegments);
        // Collectors.toMap throws IllegalStateException if two fields or two relationships share a
        // UUID.
        final Map<String, ReadOnlyRecordSourceField> sourceFields = getFieldUuidToSourceFieldMap();
        final Map<String, ReadOnlyRecordRelationship> recordRelationships = getRelationshipUuidToRecordRelationshipMap();

        for (Map.Entry<FieldPathSegmentData, List<FieldPathSegmentData>> relationshipToChildrenEntry : firstRelationshipToChildrenMap.entrySet()) {
            final String fieldPath = relationshipToChildrenEntry.getKey().fieldPathPart;
            // Source fields are checked first, so a UUID present in both maps is treated as a
            // field.
            if (sourceFields.containsKey(fieldPath)) {
                addSourceFieldToResults(sourceFields.get(fieldPath), relationshipToChildrenEntry.getKey().originalFieldPath);
                continue;
            }

            if (recordRelationships.containsKey(fieldPath)) {
                final ReadOnlyRecordRelationship recordRelationship = recordRelationships.get(fieldPath);
                try {
                    // Exceptions other than these two propagate out of build, including the
                    // IllegalStateException for a bare or to-many relationship.
                    addRelationshipToResults(relationshipToChildrenEntry.getValue(), recordRelationship);
                } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
                    // insufficient privileges or related record type no longer exists
                    addDeletedFieldToResults(fieldPath, recordRelationship.getTargetRecordTypeUuid(), true);
                }
                continue;
            }

            // A non-empty child list means some path continued past this unknown segment, so the
            // entry is marked as a relationship.
            final boolean isRelationship = !relationshipToChildrenEntry.getValue().isEmpty();
            // either an old field was deleted or a deleted relationship has an associated value
            addDeletedFieldToResults(fieldPath, null, isRelationship);
        }

        return recordsQueryResultSetFields;
    }

    /**
     * Given a relationship with its associated children as perceived by the base record type,
     * add the relationship as well as its children to the result set.
     * @param childrenOfRelationship the field path segments below the relationship
     * @param recordRelationship the relationship to be traversed
     * @throws InsufficientPrivilegesException this exception is thrown when the user is unable to view records from this related record type
     */
    private void addRelationshipToResults(final List<FieldPathSegmentData> childrenOfRelationship, final ReadOnlyRecordRelationship recordRelationship)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        if (childrenOfRelationship == null || childrenOfRelationship.isEmpty()) {
            throw new IllegalStateException("Relationship " + recordRelationship.getRelationshipName() + " cannot be directly selected");
        }

        // Only relationships other than one-to-many and many-to-many can be traversed; those two
        // are refused before any lookup.
        if (RelationshipType.ONE_TO_MANY.equals(recordRelationship.getRelationshipType()) || RelationshipType.MANY_TO_MANY.equals(recordRelationship.getRelationshipType())) {
            throw new IllegalStateException("Cannot select fields from One-to-many or Many-to-many relationship type " + recordRelationship.getRelationshipName());
        }

        // This lookup may throw the privilege or not-found exceptions that build turns into an
        // invalid entry.
        final SupportsReadOnlyReplicatedRecordType relatedRecord = recordTypeLookup.getByUuid_readOnly(recordRelationship.getTargetRecordTypeUuid());
        // recursively get children of relationship
        final List<RecordsQueryResultSetField> subRecordFields = new RecordsQueryResultsSetFieldsBuilder(recordTypeLookup)
                .setBaseRecordType(relatedRecord)
                .setIsInRootRecordType(false)
                .setFieldPathSegmentData(childrenOfRelationship)
                .setNameOverrideStrategy(nameOverrideStrategy)
                .setDescriptionOverrideStrategy(descriptionOverrideStrategy)
                .setIsCaseRecordType(isCaseRecordType)
                .build();

        // The relationship is added after its children are built, as a MAP-typed node holding them
        // and tagged with the UUID of the record type that owns the relationship.
        recordsQueryResultSetFields.add(
                RecordsQueryResultSetField.newRecordsQueryResultSetFieldIsRelationship(
                        recordRelationship.getUuid(), false, Type.MAP, subRecordFields, baseRecordType.getUuid()));
    }

    private void addSourceFieldToResults(final ReadOnlyRecordSourceField sourceField, final String originalFieldPath) {
        // The second argument is true only for a record-id field of a case record type in the root
        // builder. The same field reached through a relationship gets false.
        recordsQueryResultSetFields.add(
                RecordsQueryResultSetField.newRecordsQueryResultSetFieldIsLeaf(
                        sourceField.getUuid(),
                        isCaseRecordType && isInRootRecordType && sourceField.getIsRecordId(),
                        Type.getType(sourceField.getType()),
                        sourceField.getSourceFieldTypeLength(),
                        getFieldName(sourceField, originalFieldPath),
                        new ArrayList<>(),
                        baseRecordType.getUuid(),
                        getFieldDescription(sourceField, originalFieldPath)));
    }

    private void addDeletedFieldToResults(final String fieldUuid, final String recordUuid, final boolean isRelationship) {
        recordsQueryResultSetFields.add(RecordsQueryResultSetField.newRecordsQueryResultSetFieldIsInvalid(fieldUuid, recordUuid, isRelationship));
    }

    private String getFieldName(ReadOnlyRecordSourceField field, String originalFieldPath) {
        // Fallback order: the override for the original path, then the display name, then the
        // title-cased internal field name.
        String overrideName = nameOverrideStrategy.apply(originalFieldPath);
        if (overrideName != null) {
            return overrideName;
        }

        String fieldName = field.getDisplayName();
        if (StringUtil.isNullOrEmpty(fieldName)) {
            fieldName = AppianStringUtil.getTitleCaseString(field.getFieldName());
        }
        return fieldName;
    }

    /**
     * Without an override, the field's own description is returned, which may be null.
     */
    private String getFieldDescription(ReadOnlyRecordSourceField field, String originalPath) {
        String overrideDescription = descriptionOverrideStrategy.apply(originalPath);
        if (overrideDescription != null) {
            return overrideDescription;
        }
        return field.getDescription();
    }

    private Map<String, ReadOnlyRecordSourceField> getFieldUuidToSourceFieldMap() {
        return baseRecordType
                .getSourceConfiguration()
                .getSourceAndCustomFieldsReadOnly().stream()
                .collect(Collectors.toMap(ReadOnlyRecordSourceField::getUuid, Function.identity()));
    }

    private Map<String, ReadOnlyRecordRelationship> getRelationshipUuidToRecordRelationshipMap() {
        return baseRecordType
                .getRecordRelationshipCfgsReadOnly().stream()
                .collect(Collectors.toMap(ReadOnlyRecordRelationship::getUuid, Function.identity()));
    }

    private Map<FieldPathSegmentData, List<FieldPathSegmentData>> groupFieldsByFirstRelationship(List<FieldPathSegmentData> fieldPathSegments) {
        final Map<FieldPathSegmentData, List<FieldPathSegmentData>> resultMap = new HashMap<>();
        for (FieldPathSegmentData fieldPathSegment : fieldPathSegments) {
            String fieldPath = fieldPathSegment.fieldPathPart;
            // Example: for "a/b/c" the index is 1, giving UUID "a" and remainder "b/c". With no
            // slash the index is -1, so the whole path is the UUID and the remainder is null.
            final int indexOfFirstSegment = getFirstSegmentIndexOrThrow(fieldPath);
            final String fieldUuid = indexOfFirstSegment > 0
                    ? fieldPath.substring(0, indexOfFirstSegment)
                    : fieldPath;

            final String fieldPathRemainder = indexOfFirstSegment > 0 ? fieldPath.substring(indexOfFirstSegment + 1) : null;

            // Only a terminal segment keeps its original path in the key. Intermediate segments
            // use a null original, so all paths through one relationship share a key, while two
            // leaf paths ending at the same UUID stay separate.
            final FieldPathSegmentData node = fieldPathRemainder == null || fieldPathRemainder.isEmpty() ?
                    new FieldPathSegmentData(fieldUuid, fieldPathSegment.originalFieldPath) : new FieldPathSegmentData(fieldUuid);

            // A terminal segment creates its key with an empty child list, which build uses to
            // tell a selected leaf from a traversed relationship.
            final List<FieldPathSegmentData> subPaths = resultMap.computeIfAbsent(node, k -> new ArrayList<>());
            if (fieldPathRemainder != null && !fieldPathRemainder.isEmpty()) {
                subPaths.add(new FieldPathSegmentData(fieldPathRemainder, fieldPathSegment.originalFieldPath));
            }
        }

        return resultMap;
    }

    private int getFirstSegmentIndexOrThrow(String fieldPath) {
        if (fieldPath == null || fieldPath.isEmpty()) {
            throw new IllegalStateException("Invalid field uuid: " + fieldPath);
        }

        final int indexOfFirstSegment = fieldPath.indexOf("/");
        // A leading or trailing slash is rejected, so any remainder the caller cuts is non-empty.
        // -1 (no slash) passes through and means a single segment.
        if (indexOfFirstSegment == 0 || indexOfFirstSegment == fieldPath.length() - 1) {
            throw new IllegalStateException("Invalid field uuid: " + fieldPath);
        }

        return indexOfFirstSegment;
    }

    /**
     * Grouping key and child entry: the remaining path part plus the full path it came from, or
     * null when the part is an intermediate relationship.
     */
    private static class FieldPathSegmentData {
        String fieldPathPart;
        String originalFieldPath;

        public FieldPathSegmentData(String fieldPathPart, String originalFieldPath) {
            this.fieldPathPart = fieldPathPart;
            this.originalFieldPath = originalFieldPath;
        }

        public FieldPathSegmentData(String fieldPathPart) {
            this.fieldPathPart = fieldPathPart;
            this.originalFieldPath = null;
        }

        @Override
        public int hashCode() {
            // Hash and equality both include the original path. Grouping relies on this to merge
            // intermediate segments and keep separate leaf selections apart.
            return Objects.hash(fieldPathPart, originalFieldPath);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final FieldPathSegmentData other = (FieldPathSegmentData) obj;

            return fieldPathPart.equals(other.fieldPathPart) && Objects.equals(originalFieldPath, other.originalFieldPath);
        }
    }
}
