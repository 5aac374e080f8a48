// Stand-in for the host platform's read-only record events configuration of a base (case) record type.
package com.torneno.record.recordevents;

public interface ReadOnlyRecordEventsCfg {
    Long getId();

    String getUuid();

    String getBaseRecordTypeUuid();

    String getEventRecordTypeUuid();

    String getEventTypeRecordTypeUuid();

    String getEventTimestampFieldUuid();

    String getEventUserFieldUuid();

    String getEventTypeRelationshipUuid();

    String getEventTypeValueFieldUuid();

    String getEventAutomationIdentifierFieldUuid();
}
