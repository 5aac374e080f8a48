// Stand-in for the host platform's record events configuration data type.
package com.torneno.type.cdt;

public record RecordEventsCfgDto(Long id, String uuid, String baseRecordTypeUuid, String eventRecordTypeUuid,
                                 String eventTypeRecordTypeUuid, String eventTimestampFieldUuid, String eventUserFieldUuid,
                                 String eventTypeRelationshipUuid, String eventTypeValueFieldUuid,
                                 String eventAutomationIdentifierFieldUuid) {
}
