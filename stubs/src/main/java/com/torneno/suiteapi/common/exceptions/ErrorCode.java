// Stand-in for the host platform's error codes: the ones this module raises, each with its message pattern.
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
    INVALID_INPUT_TO_AUTOMATION_FUNCTION("EXPR-0001", "Invalid automation type given. Valid types are NONE, RPA, AI, INTEGRATION and OTHER."),
    MINING_PROCESS_MISSING_CASE_OR_EVENT_RECORD_TYPE("MINING-0001", "The case or event record type could not be found."),
    MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP("MINING-0002", "Record type %s has no one-to-many relationship to record type %s."),
    MINING_PROCESS_TOO_MANY_CASE_TO_EVENT_RELATIONSHIPS("MINING-0003", "Expected one case-to-event relationship, found %s."),
    MINING_PROCESS_WRONG_CASE_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP("MINING-0004", "Case ID field %s is not the case field of the case-to-event relationship."),
    MINING_PROCESS_WRONG_EVENT_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP("MINING-0005", "Case ID field %s is not the event field of the case-to-event relationship."),
    MINING_PROCESS_ACTION_FIELD_TOO_UNIQUE("MINING-0006", "Action field %s has too many distinct values.");

    private final String code;
    private final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage(Object... args) {
        return code + ": " + String.format(message, args);
    }
}
