// Stand-in for the host platform's design object kinds in the dependency index.
package com.torneno.ix.analysis.index;

public enum IaType {
    RECORD_TYPE, PROCESS_MODEL
}
