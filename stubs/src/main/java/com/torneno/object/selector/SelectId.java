// Stand-in for the host platform's design object selector: an object type id and a uuid.
package com.torneno.object.selector;

public record SelectId(Long typeId, String uuid) {
    public static SelectId buildUuidReference(Long typeId, String uuid) {
        return new SelectId(typeId, uuid);
    }
}
