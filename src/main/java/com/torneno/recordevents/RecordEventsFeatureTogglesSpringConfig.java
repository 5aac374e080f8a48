/*
 * Registers, as a Spring bean, a feature toggle definition for streaming record data, constructed
 * with true as its second argument.
 */
package com.torneno.recordevents;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordEventsFeatureTogglesSpringConfig {

	@Bean
	public FeatureToggleDefinition streamRecordDataFeatureToggle() {
		return new FeatureToggleDefinition("ae.mining-data-flow.stream-record-data", true);
	}
}
