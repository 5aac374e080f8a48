// Stand-in for the host platform's design object property names, each with the dictionary key it is returned under.
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
    UUID("uuid"),
    TYPE_ID("typeId"),
    NAME("name"),
    EDIT_LINK("editLink"),
    MODIFIED_AT("modifiedAt"),
    MODIFIER("modifier");

    private final String key;

    ObjectPropertyName(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
