/*
 * Describes one field in a records query result set: a leaf column, a relationship that nests the
 * fields of a target record type, or an invalid reference. Instances come only from the three
 * static factories, which fix isRelationship and isInvalid and fill unused attributes with empty
 * strings, zero or null. Equality and hashing cover every attribute. They compare the nested
 * related field lists as sets, so two relationships that list the same children in different
 * orders are equal.
 */
package com.torneno.recordevents.queries;

import com.torneno.core.expr.portable.Type;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class RecordsQueryResultSetField {
    private final String uuid;
    private final boolean isRecordId;
    private final Type fieldType;
    private final int fieldLength;
    private final String fieldName;
    private final String description;
    private final boolean isRelationship;
    private final List<RecordsQueryResultSetField> relatedRecordResultSetFields;
    private final String targetRecordTypeUuid;
    private final boolean isInvalid;

    private RecordsQueryResultSetField(String uuid, boolean isRecordId, Type fieldType, int fieldLength, String fieldName,
            boolean isRelationship, List<RecordsQueryResultSetField> relatedRecordResultSetFields, String targetRecordTypeUuid,
            boolean isInvalid, String description) {
        this.uuid = uuid;
        this.isRecordId = isRecordId;
        this.fieldType = fieldType;
        this.fieldLength = fieldLength;
        this.fieldName = fieldName;
        this.description = description;
        this.isRelationship = isRelationship;
        this.relatedRecordResultSetFields = relatedRecordResultSetFields;
        this.targetRecordTypeUuid = targetRecordTypeUuid;
        this.isInvalid = isInvalid;
    }

    /**
     * Relationship fields get length 0 and an empty name and description, so two relationships
     * differ only by uuid, id flag, type, children and target.
     */
    public static RecordsQueryResultSetField newRecordsQueryResultSetFieldIsRelationship(String uuid, boolean isRecordId, Type fieldType,
            List<RecordsQueryResultSetField> relatedRecordResultSetFields, String targetRecordTypeUuid) {
        return new RecordsQueryResultSetField(uuid, isRecordId, fieldType, 0, "", true, relatedRecordResultSetFields, targetRecordTypeUuid,
                false, "");
    }

    /**
     * A leaf can still carry related fields and a target uuid; only isRelationship is false here,
     * and isInvalid is false as well.
     */
    public static RecordsQueryResultSetField newRecordsQueryResultSetFieldIsLeaf(String uuid, boolean isRecordId, Type fieldType, int fieldLength,
            String fieldName, List<RecordsQueryResultSetField> relatedRecordResultSetFields, String targetRecordTypeUuid, String description) {
        return new RecordsQueryResultSetField(uuid, isRecordId, fieldType, fieldLength, fieldName, false, relatedRecordResultSetFields,
                targetRecordTypeUuid, false, description);
    }

    /**
     * The recordUuid argument becomes targetRecordTypeUuid. Type, name, description and related
     * fields are null and length is 0, and the getters hand these back unchanged.
     */
    public static RecordsQueryResultSetField newRecordsQueryResultSetFieldIsInvalid(String uuid, String recordUuid, boolean isRelationship) {
        return new RecordsQueryResultSetField(uuid, false, null, 0, null, isRelationship, null, recordUuid, true, null);
    }

    @Override
    public int hashCode() {
        // Related fields are hashed as a HashSet so the hash ignores their order and repeats,
        // matching equals; for example, the lists [a, b] and [b, a] give the same hash.
        return Objects.hash(getUuid(), isRecordId(), getFieldType(), getFieldLength(), getFieldName(), getDescription(), isRelationship(),
                getRelatedRecordResultSetFields() == null ? null : new HashSet<>(getRelatedRecordResultSetFields()),
                getTargetRecordTypeUuid(), isInvalid());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RecordsQueryResultSetField)) {
            return false;
        }
        final RecordsQueryResultSetField rhs = (RecordsQueryResultSetField) other;
        // Starts true only when both lists are null; when exactly one of them is null it stays
        // false.
        boolean relatedRecordsFieldMatch = relatedRecordResultSetFields == null && rhs.relatedRecordResultSetFields == null;
        if (!relatedRecordsFieldMatch) {
            if (relatedRecordResultSetFields != null && rhs.relatedRecordResultSetFields != null) {
                // Order is ignored: the lists match when their sizes are equal and both hold the same
                // distinct fields, as hashCode compares them.
                relatedRecordsFieldMatch = relatedRecordResultSetFields.size() == rhs.relatedRecordResultSetFields.size() &&
                        new HashSet<>(relatedRecordResultSetFields).equals(new HashSet<>(rhs.relatedRecordResultSetFields));
            }
        }
        // The class is final, so only instances of this class pass the instanceof check above, and
        // the primitive fields compare by value after boxing.
        return Objects.equals(getUuid(), rhs.getUuid()) &&
                Objects.equals(isRecordId(), rhs.isRecordId()) &&
                Objects.equals(getFieldType(), rhs.getFieldType()) &&
                Objects.equals(getFieldLength(), rhs.getFieldLength()) &&
                Objects.equals(getFieldName(), rhs.getFieldName()) &&
                Objects.equals(getDescription(), rhs.getDescription()) &&
                Objects.equals(isRelationship(), rhs.isRelationship()) &&
                relatedRecordsFieldMatch &&
                Objects.equals(getTargetRecordTypeUuid(), rhs.getTargetRecordTypeUuid()) &&
                isInvalid == rhs.isInvalid;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isRecordId() {
        return this.isRecordId;
    }

    public Type getFieldType() {
        return this.fieldType;
    }

    public int getFieldLength() {
        return this.fieldLength;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isRelationship() {
        return this.isRelationship;
    }

    public List<RecordsQueryResultSetField> getRelatedRecordResultSetFields() {
        return this.relatedRecordResultSetFields;
    }

    public String getTargetRecordTypeUuid() {
        return this.targetRecordTypeUuid;
    }

    public boolean isInvalid() {
        return this.isInvalid;
    }

    @Override
    public String toString() {
        // Nested related fields print through their own toString, so a deep relationship tree
        // yields a long string.
        return "RecordsQueryResultSetField [" +
                "name=" + this.fieldName +
                ", description=" + this.description +
                ", uuid=" + this.uuid +
                ", isRecordId=" + this.isRecordId +
                ", isRelationship=" + this.isRelationship +
                ", isInvalid=" + this.isInvalid +
                ", fieldType=" + this.fieldType +
                ", fieldLength=" + this.fieldLength +
                ", targetRecordTypeUuid=" + this.targetRecordTypeUuid +
                ", relatedRecordResultSetFields=" + this.relatedRecordResultSetFields +
                "]";
    }
}
