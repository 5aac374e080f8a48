// Stand-in for the host platform's breadcrumbs: where in a dependent object a precedent is used.
package com.torneno.ix.binding;

public enum BreadcrumbText {
    recordEventsPmNodeCustomInput
}
