// Stand-in for the codeless data modeling's field metadata: a field uuid and its column name.
package com.torneno.codelessdatamodeling.services;

public record SourceFieldMetadata(String fieldUuid, String sourceFieldName) {
}
