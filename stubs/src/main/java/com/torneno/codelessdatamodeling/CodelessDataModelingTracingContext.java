// Stand-in for the codeless data modeling's callers, named in its traces.
package com.torneno.codelessdatamodeling;

public enum CodelessDataModelingTracingContext {
    RECORD_EVENTS
}
