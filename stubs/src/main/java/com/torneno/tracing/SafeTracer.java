// Stand-in for the host platform's tracer: keeps the tags and errors traced, and logs them.
package com.torneno.tracing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeTracer {
    private static final Logger LOG = LoggerFactory.getLogger(SafeTracer.class);

    public record TracedTag(String span, String tag, String value) {
    }

    public record TracedError(String span, String errorName, Throwable error) {
    }

    private final List<TracedTag> tags = new CopyOnWriteArrayList<>();
    private final List<TracedError> errors = new CopyOnWriteArrayList<>();

    public void tag(String span, String tag, String value) {
        tags.add(new TracedTag(span, tag, value));
        LOG.debug("span {} tag {}={}", span, tag, value);
    }

    public void error(String span, String errorName, Throwable error) {
        errors.add(new TracedError(span, errorName, error));
        LOG.info("span {} {}: {}", span, errorName, String.valueOf(error));
    }

    public List<TracedTag> getTags() {
        return List.copyOf(tags);
    }

    public List<TracedError> getErrors() {
        return List.copyOf(errors);
    }
}
