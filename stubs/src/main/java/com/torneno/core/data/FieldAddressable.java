// Stand-in for the host platform's FieldAddressable: a record whose fields are read by name as plain Java values.
package com.torneno.core.data;

public interface FieldAddressable {
    Object get(String fieldName);
}
