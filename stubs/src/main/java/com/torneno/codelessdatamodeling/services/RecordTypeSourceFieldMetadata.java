// Stand-in for the codeless data modeling's record type metadata: its table and the columns of its fields.
package com.torneno.codelessdatamodeling.services;

import java.util.List;

public record RecordTypeSourceFieldMetadata(String tableName, List<SourceFieldMetadata> fields) {
}
