// Stand-in for the host platform's builder of record events configuration entities.
package com.torneno.record.entities;

public class RecordEventsCfgBuilder {
    private final RecordEventsCfgEntity entity = new RecordEventsCfgEntity();

    /** Set to update an existing configuration. */
    public RecordEventsCfgBuilder id(Long id) { entity.setId(id); return this; }
    public RecordEventsCfgBuilder baseRecordTypeUuid(String uuid) { entity.baseRecordTypeUuid = uuid; return this; }
    public RecordEventsCfgBuilder eventRecordTypeUuid(String uuid) { entity.eventRecordTypeUuid = uuid; return this; }
    public RecordEventsCfgBuilder eventTypeRecordTypeUuid(String uuid) { entity.eventTypeRecordTypeUuid = uuid; return this; }
    public RecordEventsCfgBuilder eventTimestampFieldUuid(String uuid) { entity.eventTimestampFieldUuid = uuid; return this; }
    public RecordEventsCfgBuilder eventUserFieldUuid(String uuid) { entity.eventUserFieldUuid = uuid; return this; }
    public RecordEventsCfgBuilder eventTypeRelationshipUuid(String uuid) { entity.eventTypeRelationshipUuid = uuid; return this; }
    public RecordEventsCfgBuilder eventTypeValueFieldUuid(String uuid) { entity.eventTypeValueFieldUuid = uuid; return this; }
    public RecordEventsCfgBuilder eventAutomationIdentifierFieldUuid(String uuid) { entity.eventAutomationIdentifierFieldUuid = uuid; return this; }

    public RecordEventsCfgEntity build() {
        return entity;
    }
}
