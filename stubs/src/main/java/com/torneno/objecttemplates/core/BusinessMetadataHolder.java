// Stand-in for the object templates' recipe metadata: object type name to recipe object id to that object's metadata.
package com.torneno.objecttemplates.core;

import java.util.Map;

public final class BusinessMetadataHolder {
    private final int templateVersionId;
    private final Map<String, Map<String, Map<String, Object>>> objectsByType;

    public BusinessMetadataHolder(int templateVersionId, Map<String, Map<String, Map<String, Object>>> objectsByType) {
        this.templateVersionId = templateVersionId;
        this.objectsByType = objectsByType;
    }

    public int getTemplateVersionId() {
        return templateVersionId;
    }

    public Map<String, Map<String, Map<String, Object>>> getObjectsByType() {
        return objectsByType;
    }
}
