// Stand-in for the host platform's analyst custom field templates.
package com.torneno.core.expr.portable.cdt;

public enum DatasetCustomFieldTemplateType {
    FIND_AND_REPLACE
}
