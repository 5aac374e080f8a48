// Stand-in for the host platform's record query: paging, filters and aggregation.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class RecordQuery {
    private static final Type<RecordQuery> TYPE = Type.of("RecordQuery", RecordQuery.class);
    private PagingInfo pagingInfo;
    private Object selection;
    private QueryFilter filter;
    private LogicalExpression logicalExpression;
    private RecordAggregation aggregation;

    public PagingInfo getPagingInfo() { return pagingInfo; }
    public void setPagingInfo(PagingInfo pagingInfo) { this.pagingInfo = pagingInfo; }
    public Object getSelection() { return selection; }
    public void setSelection(Object selection) { this.selection = selection; }
    public QueryFilter getFilter() { return filter; }
    public void setFilter(QueryFilter filter) { this.filter = filter; }
    public LogicalExpression getLogicalExpression() { return logicalExpression; }
    public void setLogicalExpression(LogicalExpression logicalExpression) { this.logicalExpression = logicalExpression; }
    public RecordAggregation getAggregation() { return aggregation; }
    public void setAggregation(RecordAggregation aggregation) { this.aggregation = aggregation; }

    public Value<RecordQuery> toValue() {
        return TYPE.valueOf(this);
    }
}
