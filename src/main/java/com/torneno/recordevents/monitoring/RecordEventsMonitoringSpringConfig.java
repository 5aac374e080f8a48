/*
 * Spring configuration that imports the tracing configuration and registers a RecordEventsTracing
 * bean built from the SafeTracer that configuration supplies. Because it shares a package with
 * RecordEventsTracing, it can call that class's package-private constructor.
 */
package com.torneno.recordevents.monitoring;

import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(TracingSpringConfig.class)
public class RecordEventsMonitoringSpringConfig {

  @Bean
  public RecordEventsTracing recordEventsTracing(SafeTracer safeTracer) {
    return new RecordEventsTracing(safeTracer);
  }
}
