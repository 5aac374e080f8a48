package com.torneno.recordevents;

import java.util.List;

/**
 * T is the template metadata type; failures are reported with a DatabaseBackedGenerationException
 * that carries its own error code.
 */
public interface ObjectTemplateMetadataToCDMDtoConverter<T> {

    /**
     * Converts the given template metadata to a list of CdmTableGenerationData
     * @param templateMetadata The template metadata to be converted
     * @return A list of CdmTableGenerationData objects containing the converted metadata
     * @throws DatabaseBackedGenerationException if an error occurs and includes a specific error code
     */
    List<CdmTableGenerationData> convert(T templateMetadata) throws DatabaseBackedGenerationException;
}
