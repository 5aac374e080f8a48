// Stand-in for the host platform's record events configuration entity.
package com.torneno.record.entities;

import com.torneno.record.recordevents.RecordEventsCfg;

public class RecordEventsCfgEntity implements RecordEventsCfg {
    private Long id;
    private String uuid;
    String baseRecordTypeUuid;
    String eventRecordTypeUuid;
    String eventTypeRecordTypeUuid;
    String eventTimestampFieldUuid;
    String eventUserFieldUuid;
    String eventTypeRelationshipUuid;
    String eventTypeValueFieldUuid;
    String eventAutomationIdentifierFieldUuid;

    public static RecordEventsCfgBuilder builder() {
        return new RecordEventsCfgBuilder();
    }

    @Override public Long getId() { return id; }
    @Override public void setId(Long id) { this.id = id; }
    @Override public String getUuid() { return uuid; }
    @Override public void setUuid(String uuid) { this.uuid = uuid; }
    @Override public String getBaseRecordTypeUuid() { return baseRecordTypeUuid; }
    @Override public String getEventRecordTypeUuid() { return eventRecordTypeUuid; }
    @Override public String getEventTypeRecordTypeUuid() { return eventTypeRecordTypeUuid; }
    @Override public String getEventTimestampFieldUuid() { return eventTimestampFieldUuid; }
    @Override public String getEventUserFieldUuid() { return eventUserFieldUuid; }
    @Override public String getEventTypeRelationshipUuid() { return eventTypeRelationshipUuid; }
    @Override public String getEventTypeValueFieldUuid() { return eventTypeValueFieldUuid; }
    @Override public String getEventAutomationIdentifierFieldUuid() { return eventAutomationIdentifierFieldUuid; }
}
