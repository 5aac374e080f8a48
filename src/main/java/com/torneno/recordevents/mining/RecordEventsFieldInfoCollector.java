/*
 * Turns user-selected field paths and analyst custom fields into a list of MiningDataFieldInfo.
 * Each slash-separated path is walked through the nested tree of result-set fields, descending
 * into a relationship's related fields at every intermediate segment. The provider builds each
 * entry. Selected fields come first, in collection order, followed by one entry per custom field.
 * Paths that do not resolve are dropped without notice, while an invalid field met anywhere on the
 * path yields an invalid-field entry.
 */
package com.torneno.recordevents.mining;

import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.recordevents.queries.RecordsQueryResultSetField;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecordEventsFieldInfoCollector {
    private final Collection<MiningUserSelectedField> filteredMiningUserSelectedFields;
    private final List<RecordsQueryResultSetField> recordsQueryResultSetFields;
    private final List<AnalystCustomFieldDto> analystCustomFieldDtos;
    private final MiningDataFieldInfoProvider miningDataFieldInfoProvider;

    public RecordEventsFieldInfoCollector(
        Collection<MiningUserSelectedField> filteredMiningUserSelectedFields,
        List<RecordsQueryResultSetField> recordsQueryResultSetFields,
        List<AnalystCustomFieldDto> analystCustomFieldDtos,
        MiningDataFieldInfoProvider miningDataFieldInfoProvider
    ) {
        this.filteredMiningUserSelectedFields = filteredMiningUserSelectedFields;
        this.recordsQueryResultSetFields = recordsQueryResultSetFields;
        this.analystCustomFieldDtos = analystCustomFieldDtos;
        this.miningDataFieldInfoProvider = miningDataFieldInfoProvider;
    }

    public List<MiningDataFieldInfo> getFieldInfos() {
        // A new list is built on every call, so repeated calls redo the whole walk.
        List<MiningDataFieldInfo> fieldInfos = new ArrayList<>();
        addFields(fieldInfos);
        return fieldInfos;
    }

    private void addFields(List<MiningDataFieldInfo> fieldInfos) {
        for (MiningUserSelectedField selectedField : filteredMiningUserSelectedFields) {
            addField(selectedField, fieldInfos);
        }

        for (AnalystCustomFieldDto analystCustomFieldDto: analystCustomFieldDtos) {
            fieldInfos.add(miningDataFieldInfoProvider.getFromAnalystCustomField(analystCustomFieldDto));
        }
    }

    private void addField(MiningUserSelectedField selectedField, List<MiningDataFieldInfo> fieldInfos) {
        final String fieldPath = selectedField.getFieldPath();
        // Example: for the path "rel/name", "rel" must match a top-level relationship with related
        // fields, and "name", matched among those related fields, produces the entry.
        final String[] pathSegments = fieldPath.split("/");
        var currentRecordsQueryResultSetFields = recordsQueryResultSetFields;

        for (int i = 0; i < pathSegments.length; i++) {
            final String pathSegment = pathSegments[i];
            boolean foundMatch = false;

            for (RecordsQueryResultSetField recordsQueryResultSetField : currentRecordsQueryResultSetFields) {
                // Segments are matched by UUID, and the first field with that UUID decides the
                // outcome, so later duplicates are ignored.
                if (!recordsQueryResultSetField.getUuid().equals(pathSegment)) {
                    continue;
                }

                // Invalidity is checked before the segment's position, so an invalid intermediate
                // relationship is reported with its own identity rather than the leaf's.
                if (recordsQueryResultSetField.isInvalid()) {
                    fieldInfos.add(miningDataFieldInfoProvider.getInvalidFieldInfo(recordsQueryResultSetField));
                    return;
                }

                final boolean thisIsTheLastSegment = i == pathSegments.length - 1;
                if (thisIsTheLastSegment) {
                    // A path that ends on a relationship contributes no entry.
                    if (!recordsQueryResultSetField.isRelationship()) {
                        fieldInfos.add(miningDataFieldInfoProvider.getFromRecordQueryField(selectedField, recordsQueryResultSetField));
                    }
                    return;
                }

                // An intermediate segment must be a relationship with non-null related fields;
                // anything else falls through to the return below and drops the path.
                if (recordsQueryResultSetField.isRelationship() && recordsQueryResultSetField.getRelatedRecordResultSetFields() != null) {
                    currentRecordsQueryResultSetFields = recordsQueryResultSetField.getRelatedRecordResultSetFields();
                    foundMatch = true;
                    break;
                }

                return;
            }

            // Reached when no field at this level has the segment's UUID.
            if (!foundMatch) {
                return;
            }
        }
    }
}
