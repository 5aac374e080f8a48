/*
 * Error tracer for record events that passes fixed subsystem, span and error-counter names to
 * GenericServiceErrorTracer. Each observe call traces an optional exception and tags the span with
 * an error code.
 */
package com.torneno.recordevents.monitoring;

import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.allow.AllowedStringTags;
import com.torneno.tracing.common.GenericServiceErrorTracer;

public class RecordEventsTracing extends GenericServiceErrorTracer{
    private static final String SPAN_NAME = "RecordEventsTracing";
    private static final String SUBSYSTEM = "recordEvents";
    private static final String ERROR_NAME = "error";
    private static final String ERROR_HELP = "Counter for when there are errors for Record Events";

    RecordEventsTracing(
            SafeTracer safeTracer
    ) {
        // Spans are keyed by the object template recipe id tag, and error codes are recorded under
        // a separate tag.
        super(safeTracer, AllowedStringTags.objectTemplateRecipeId, SUBSYSTEM, SPAN_NAME, ERROR_NAME, ERROR_HELP);
    }
    public void observe(String errorCode) {
        observe(errorCode, null);
    }
    /**
     * Traces the exception first, then sets the error-code tag; the one-argument overload passes
     * null as the exception.
     */
    public void observe(String errorCode, Exception e) {
        traceException(e);
        setTag(AllowedStringTags.recordEventsErrorCodes, errorCode);
    }

}
