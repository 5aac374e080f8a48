// Stand-in for the host platform's converter of a record events configuration to its data type and dictionary Value.
package com.torneno.record.recordevents.convert;

import com.torneno.core.expr.portable.Value;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.recordevents.entities.RecordEventsCfgToDtoConverter;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.RecordEventsCfgDto;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecordEventsCfgToDtoConverterImpl implements RecordEventsCfgToDtoConverter<RecordEventsCfgDto, Value> {
    private final TypeService typeService;

    public RecordEventsCfgToDtoConverterImpl(TypeService typeService) {
        this.typeService = typeService;
    }

    @Override
    public RecordEventsCfgDto convert(ReadOnlyRecordEventsCfg cfg) {
        return new RecordEventsCfgDto(cfg.getId(), cfg.getUuid(), cfg.getBaseRecordTypeUuid(), cfg.getEventRecordTypeUuid(),
                cfg.getEventTypeRecordTypeUuid(), cfg.getEventTimestampFieldUuid(), cfg.getEventUserFieldUuid(),
                cfg.getEventTypeRelationshipUuid(), cfg.getEventTypeValueFieldUuid(), cfg.getEventAutomationIdentifierFieldUuid());
    }

    /** A dictionary keyed by the data type's field names. */
    @Override
    public Value convertToValue(ReadOnlyRecordEventsCfg cfg) {
        RecordEventsCfgDto dto = convert(cfg);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", dto.id());
        fields.put("uuid", dto.uuid());
        fields.put("baseRecordTypeUuid", dto.baseRecordTypeUuid());
        fields.put("eventRecordTypeUuid", dto.eventRecordTypeUuid());
        fields.put("eventTypeRecordTypeUuid", dto.eventTypeRecordTypeUuid());
        fields.put("eventTimestampFieldUuid", dto.eventTimestampFieldUuid());
        fields.put("eventUserFieldUuid", dto.eventUserFieldUuid());
        fields.put("eventTypeRelationshipUuid", dto.eventTypeRelationshipUuid());
        fields.put("eventTypeValueFieldUuid", dto.eventTypeValueFieldUuid());
        fields.put("eventAutomationIdentifierFieldUuid", dto.eventAutomationIdentifierFieldUuid());
        return Value.valueOf(fields);
    }
}
