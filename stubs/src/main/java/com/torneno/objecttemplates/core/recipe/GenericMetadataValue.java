// Stand-in for the object templates' metadata value written back into a recipe object.
package com.torneno.objecttemplates.core.recipe;

public record GenericMetadataValue(Object value) {
    public static GenericMetadataValue of(Object value) {
        return new GenericMetadataValue(value);
    }
}
