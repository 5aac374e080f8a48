// Stand-in for the host platform's parameters of a records query.
package com.torneno.record.fn;

import com.torneno.common.query.RecordQuerySource;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.query.RecordInstanceConsumer;
import com.torneno.record.query.SupportsRelatedRecordQuery;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Map;

/**
 * The builder accepts several values that the stub keeps but never exposes: related record data,
 * applied user filters, date axis info, record type dto, source, searchable selection, search term
 * and the transformation flag. Setting any of them has no effect on a stubbed query.
 */
public final class QueryRecordTypeParameters implements SupportsRelatedRecordQuery {
    private String recordTypeUuid;
    private String[] selection = new String[0];
    private Value query;
    private Value relatedRecordData;
    private Value appliedUserFiltersValue;
    private Value continuousDateAxisInfo;
    private Value recordTypeDto;
    private RecordQuerySource source;
    private String[] searchableSelection;
    private String searchTerm;
    private List<AnalystCustomFieldDto> analystCustomFields = List.of();
    private RecordInstanceConsumer recordInstanceConsumer;
    private Map<String, Object> topLevelOptions;
    private boolean allowTransformationRecordType;
    private boolean fetchTotalCount;
    private boolean forceNoIdSort;
    private boolean exportToParquet;

    private QueryRecordTypeParameters() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override public String getRecordTypeUuid() { return recordTypeUuid; }
    @Override public String[] getSelection() { return selection.clone(); }
    public Value getQuery() { return query; }
    public List<AnalystCustomFieldDto> getAnalystCustomFields() { return analystCustomFields; }
    public RecordInstanceConsumer getRecordInstanceConsumer() { return recordInstanceConsumer; }
    public Map<String, Object> getTopLevelOptions() { return topLevelOptions == null ? Map.of() : topLevelOptions; }
    public boolean isFetchTotalCount() { return fetchTotalCount; }
    public boolean isForceNoIdSort() { return forceNoIdSort; }
    public boolean isExportToParquet() { return exportToParquet; }

    public static final class Builder {
        private final QueryRecordTypeParameters p = new QueryRecordTypeParameters();

        public Builder setRecordTypeUuid(String value) { p.recordTypeUuid = value; return this; }
        public Builder setSelection(String[] value) { p.selection = value == null ? new String[0] : value.clone(); return this; }
        public Builder setQuery(Value value) { p.query = value; return this; }
        public Builder setRelatedRecordData(Value value) { p.relatedRecordData = value; return this; }
        public Builder setAppliedUserFiltersValue(Value value) { p.appliedUserFiltersValue = value; return this; }
        public Builder setContinuousDateAxisInfo(Value value) { p.continuousDateAxisInfo = value; return this; }
        public Builder setRecordTypeDto(Value value) { p.recordTypeDto = value; return this; }
        public Builder setSource(RecordQuerySource value) { p.source = value; return this; }
        public Builder setSearchableSelection(String[] value) { p.searchableSelection = value; return this; }
        public Builder setSearchTerm(String value) { p.searchTerm = value; return this; }
        public Builder setAnalystCustomFields(List<AnalystCustomFieldDto> value) { p.analystCustomFields = value == null ? List.of() : value; return this; }
        public Builder setRecordInstanceConsumer(RecordInstanceConsumer value) { p.recordInstanceConsumer = value; return this; }
        public Builder setTopLevelOptions(Map<String, Object> value) { p.topLevelOptions = value; return this; }
        public Builder setAllowTransformationRecordType(boolean value) { p.allowTransformationRecordType = value; return this; }
        public Builder setFetchTotalCount(boolean value) { p.fetchTotalCount = value; return this; }
        public Builder setForceNoIdSort(boolean value) { p.forceNoIdSort = value; return this; }
        public Builder setExportToParquet(boolean value) { p.exportToParquet = value; return this; }

        public QueryRecordTypeParameters build() {
            return p;
        }
    }
}
