package com.torneno.recordevents;

/**
 * Holds the error codes for the Database Backed Object Generation Manager use cases
 *
 */
public enum DatabaseBackedObjectGenerationErrorCode {
    /**
     * Group 0 codes are generic; group 1 codes each belong to the step named above them.
     */
    GENERIC_ERROR("DBOG_0_000"),
    GENERIC_NOT_FOUND_ERROR("DBOG_0_001"),
    GENERIC_INVALID_ERROR("DBOG_0_002"),
    // ConvertRecipeToCodelessDataModelingDto
    CONVERT_RECIPE_TO_DTO_ERROR("DBOG_1_001"),
    // UpdateMetadataAfterTableCreation
    UPDATE_METADATA_AFTER_TABLE_CREATION_ERROR("DBOG_1_002"),
    // CdmTableCreation
    CREATE_TABLES_ERROR("DBOG_1_003");


    private final String errorCode;

    DatabaseBackedObjectGenerationErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Prints only the code, such as "DBOG_1_003"; name() still gives the constant.
     */
    @Override
    public String toString() {
        return errorCode;
    }
}
