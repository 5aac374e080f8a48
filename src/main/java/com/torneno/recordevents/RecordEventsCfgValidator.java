package com.torneno.recordevents;

import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

import java.util.Optional;

/**
 * Both validation methods return Optional.empty() on success and the first failing ValidationCode
 * otherwise. The admin variant permits bypass checks that the plain variant does not.
 */
public interface RecordEventsCfgValidator {

    /**
     * Functional interface that defines a method to resolve a RecordType dependency given its UUID.
     * <p>
     * This interface is typically used to abstract the retrieval of
     * {@link SupportsReadOnlyReplicatedRecordType} by any kind of identifier such as a database or UUIDs, making
     * the validation logic reusable across contexts. It can throw exceptions to signal failure during resolution.
     * <p>
     * By using this functional interface, methods performing validation (such as within the
     * {@link RecordEventsCfgValidator}) can be made robust, flexible, and agnostic to the specifics of how
     * dependencies are retrieved or stored.
     */
    @FunctionalInterface
    interface RecordTypeResolverFunction {
        /**
         * Declared to throw Exception, so every caller of resolve must handle any checked failure
         * raised during lookup.
         */
        SupportsReadOnlyReplicatedRecordType resolve(String uuid) throws Exception;
    }

    /**
     * Validates whether the provided {@link SupportsReadOnlyReplicatedRecordType} meets all necessary
     * criteria for being eligible for record events. The validation checks the record type’s attributes, its dependencies,
     * and determines whether it satisfies the requirements defined by {@link ValidationCode} without bypass checks.
     *
     * @param recordType             the {@link SupportsReadOnlyReplicatedRecordType} to validate
     * @param recordTypeResolverFunction the {@link RecordTypeResolverFunction} to resolve dependencies indicated by the UUIDs
     * @return an {@link Optional} containing a {@link ValidationCode} indicating the failure if
     *         validation fails, or {@link Optional#empty()} if the record type passes all checks.
     */
    Optional<ValidationCode> validate(SupportsReadOnlyReplicatedRecordType recordType,
                                                                                  RecordTypeResolverFunction recordTypeResolverFunction);

    /**
     * Validates whether the provided {@link SupportsReadOnlyReplicatedRecordType} meets all necessary
     * criteria for being eligible for record events. The validation checks the record type’s attributes, its dependencies,
     * and determines whether it satisfies the requirements defined by {@link ValidationCode} with bypass checks that
     * are allowed with admin privileges.
     *
     * @param eventRecordType             the {@link SupportsReadOnlyReplicatedRecordType} to validate
     * @param recordTypeResolverFunction the {@link RecordTypeResolverFunction} to resolve dependencies indicated by the UUIDs
     * @return an {@link Optional} containing a {@link ValidationCode} indicating the failure if
     *         validation fails, or {@link Optional#empty()} if the record type passes all checks.
     */

    Optional<ValidationCode> validateWithAdminPrivileges(SupportsReadOnlyReplicatedRecordType eventRecordType,
                                                         RecordTypeResolverFunction recordTypeResolverFunction);

    /**
     * Represents a validation failure code encountered while resolving a {@link SupportsReadOnlyReplicatedRecordType}.
     * <p>
     * {@code ValidationCode} provides standardized error codes for failure conditions in validating a
     * {@link SupportsReadOnlyReplicatedRecordType}. Each code includes a specific string that can be used
     * for logging or debugging purposes. Use this enum to communicate consistent, well-defined error messages
     * for validation issues.
     * <p>
     * This enum also works with the {@link RecordEventsCfgValidator} to enforce eligibility criteria for record events,
     * ensuring clear and actionable failure reporting during validation.
     */
    enum ValidationCode {
        /**
         * The middle digit of each code groups the checks. 0 is the event record type, 1 the event
         * type record type, 2 the event relationship, 3 the event type relationship, and 4 to 7
         * single fields. Within each group, 001 is the not-found case.
         */
        EVENT_RECORD_TYPE_NOT_FOUND("REVC_0_001"),
        EVENT_RECORD_TYPE_NOT_REPLICATED("REVC_0_002"),
        EVENT_RECORD_TYPE_INVALID_SOURCE_TYPE("REVC_0_003"),
        EVENT_RECORD_TYPE_INVALID_SYNC("REVC_0_004"),

        EVENT_TYPE_RECORD_TYPE_NOT_FOUND("REVC_1_001"),
        EVENT_TYPE_RECORD_TYPE_NOT_REPLICATED("REVC_1_002"),
        EVENT_TYPE_RECORD_TYPE_INVALID_SOURCE_TYPE("REVC_1_003"),
        EVENT_TYPE_RECORD_TYPE_INVALID_SYNC("REVC_1_004"),

        EVENT_RELATIONSHIP_NOT_FOUND("REVC_2_001"),
        EVENT_RELATIONSHIP_INVALID_TYPE("REVC_2_002"),
        EVENT_RELATIONSHIP_INVALID_TARGET_RECORD_TYPE("REVC_2_003"),
        EVENT_RELATIONSHIP_MISMATCHING_SOURCES("REVC_2_004"),

        EVENT_TYPE_RELATIONSHIP_NOT_FOUND("REVC_3_001"),
        EVENT_TYPE_RELATIONSHIP_INVALID_TYPE("REVC_3_002"),
        EVENT_TYPE_RELATIONSHIP_INVALID_TARGET_RECORD_TYPE("REVC_3_003"),
        EVENT_TYPE_RELATIONSHIP_MISMATCHING_SOURCES("REVC_3_004"),

        TIMESTAMP_FIELD_NOT_FOUND("REVC_4_001"),
        TIMESTAMP_FIELD_INVALID_TYPE("REVC_4_002"),

        USER_FIELD_NOT_FOUND("REVC_5_001"),
        USER_FIELD_INVALID_TYPE("REVC_5_002"),

        TYPE_VALUE_FIELD_NOT_FOUND("REVC_6_001"),
        TYPE_VALUE_FIELD_INVALID_TYPE("REVC_6_002"),

        AUTOMATION_IDENTIFIER_FIELD_NOT_FOUND("REVC_7_001"),
        AUTOMATION_IDENTIFIER_FIELD_INVALID_TYPE("REVC_7_002");

        /**
         * The code has no getter and can only be read through toString.
         */
        private final String code;

        ValidationCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            // Gives name and code together, e.g. "TIMESTAMP_FIELD_NOT_FOUND (REVC_4_001)". This
            // differs from DatabaseBackedObjectGenerationErrorCode, which prints only the code.
            return String.format("%s (%s)", name(), code);
        }
    }

}
