// Stand-in for the host platform's allowed tracing tag names.
package com.torneno.tracing.allow;

public enum AllowedStringTags {
    objectTemplateRecipeId, recordEventsErrorCodes
}
