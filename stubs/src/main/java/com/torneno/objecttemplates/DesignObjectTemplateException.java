// Stand-in for the object templates' error for recipe metadata that cannot be read.
package com.torneno.objecttemplates;

public class DesignObjectTemplateException extends Exception {
    public DesignObjectTemplateException(String message) {
        super(message);
    }
}
