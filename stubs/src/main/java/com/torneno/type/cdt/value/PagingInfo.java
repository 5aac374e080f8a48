// Stand-in for the host platform's paging: a 1-based start index and a batch size (-1 for all rows).
package com.torneno.type.cdt.value;

public class PagingInfo {
    private int startIndex;
    private int batchSize;

    public int getStartIndex() { return startIndex; }
    public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
    public int getBatchSize() { return batchSize; }
    public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
}
