// Stand-in for the mining sync's data steward access check: gives the record type a data steward may read.
package com.torneno.miningdatasync.data;

public interface DataStewardAccessValidator<T> {
    T getRecordTypeForDataSteward(String recordTypeUuid) throws Exception;
}
