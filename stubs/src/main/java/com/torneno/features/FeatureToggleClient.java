// Stand-in for the host platform's feature toggle client: the defined defaults, each overridden by a JVM system property of the same key.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FeatureToggleClient {
    private final Map<String, Boolean> defaults;

    public FeatureToggleClient(List<FeatureToggleDefinition> definitions) {
        this.defaults = definitions.stream().collect(Collectors.toMap(FeatureToggleDefinition::key, FeatureToggleDefinition::defaultValue));
    }

    /** An undefined key is off unless its system property turns it on. */
    public boolean isFeatureEnabled(String key) {
        String override = System.getProperty(key);
        return override != null ? Boolean.parseBoolean(override) : defaults.getOrDefault(key, false);
    }
}
