// Stand-in for the host platform's settings registry: one instance per settings class.
package com.torneno.suite.cfg;

import com.torneno.common.config.AbstractConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {
    private static final Map<Class<?>, AbstractConfiguration> CONFIGURATIONS = new ConcurrentHashMap<>();

    private ConfigurationFactory() {
    }

    public static <T extends AbstractConfiguration> T getConfiguration(Class<T> type) {
        return type.cast(CONFIGURATIONS.computeIfAbsent(type, key -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        }));
    }
}
