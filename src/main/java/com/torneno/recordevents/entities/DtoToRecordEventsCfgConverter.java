package com.torneno.recordevents.entities;

import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;

/**
 * DtoToRecordEventsCfgConverter is an interface designed to facilitate the conversion of a Data Transfer Object (DTO)
 * into a {@link ReadOnlyRecordEventsCfg} object.
 *
 * <p>Implementations of this interface are responsible for implementing the {@link #convert(Object)} method,
 * which defines the specific transformation logic between the provided DTO and the output
 * {@code K} object.</p>
 *
 * @param <T> the type of the input object to be converted, e.g., a DTO
 * @param <K> the type of the resulting record events configuration
 */
public interface DtoToRecordEventsCfgConverter<T, K extends ReadOnlyRecordEventsCfg> {
    /**
     * Converts the given DTO object of type {@code T} to an object of type {@code K}.
     *
     * @param dto the data transfer object to be converted
     * @return the resulting {@code K} object derived from the input value.
     */
    K convert(T dto);
}
