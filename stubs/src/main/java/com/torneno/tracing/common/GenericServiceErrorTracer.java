// Stand-in for the host platform's service error tracer: runs a body under a tagged span and hands any exception to the error handler.
package com.torneno.tracing.common;

import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.allow.AllowedStringTags;

import java.util.concurrent.Callable;
import java.util.function.Function;

public class GenericServiceErrorTracer {
    private final SafeTracer safeTracer;
    private final AllowedStringTags spanTag;
    private final String spanName;
    private final String errorName;

    public GenericServiceErrorTracer(SafeTracer safeTracer, AllowedStringTags spanTag, String subsystem, String spanName,
                                     String errorName, String errorHelp) {
        this.safeTracer = safeTracer;
        this.spanTag = spanTag;
        this.spanName = subsystem + "." + spanName;
        this.errorName = errorName;
    }

    public <T> T trace(String spanTagValue, Callable<T> body, Function<Exception, T> onError) {
        setTag(spanTag, spanTagValue);
        try {
            return body.call();
        } catch (Exception e) {
            traceException(e);
            return onError.apply(e);
        }
    }

    /** A null exception traces nothing. */
    protected void traceException(Exception e) {
        if (e != null) {
            safeTracer.error(spanName, errorName, e);
        }
    }

    protected void setTag(AllowedStringTags tag, String value) {
        safeTracer.tag(spanName, tag.name(), value);
    }
}
