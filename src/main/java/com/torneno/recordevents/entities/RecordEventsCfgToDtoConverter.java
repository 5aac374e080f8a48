package com.torneno.recordevents.entities;

import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;

/**
 * Converter interface for transforming {@link ReadOnlyRecordEventsCfg} objects into a specified type {@code T}.
 * <p>
 * This interface is designed to standardize the process of converting record event configurations
 * into different formats, such as Data Transfer Objects (DTOs) or any other custom types, making it
 * reusable across systems that interact with record events configuration.
 * </p>
 *
 * @param <T> the desired target type to which the provided configuration should be converted.
 * @param <V> the value type produced by {@link #convertToValue(ReadOnlyRecordEventsCfg)}.
 */
public interface RecordEventsCfgToDtoConverter<T, V> {
    /**
     * Converts the given {@link ReadOnlyRecordEventsCfg} object to a target type {@code T}.
     * <p>
     * The implementation of this method should handle the transformation of the input
     * record events configuration to the specified target type.
     * </p>
     *
     * @param recordEventsCfg the input record events configuration to be converted
     * @return an object of type {@code T} resulting from the conversion of the given input.
     */
    T convert(ReadOnlyRecordEventsCfg recordEventsCfg);

    /**
     * Converts the same configuration into the value type V rather than T. Keeping two type
     * parameters lets the DTO form and the value form differ, so implementations must supply both
     * conversions.
     */
    V convertToValue(ReadOnlyRecordEventsCfg recordEventsCfg);

}
