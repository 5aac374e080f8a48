// Stand-in for the host platform's expression Value: a Java value together with its Type.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;

import java.lang.reflect.Array;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class Value<T> {
    public static final Value<Boolean> TRUE = Type.BOOLEAN.valueOf(Boolean.TRUE);
    public static final Value<Boolean> FALSE = Type.BOOLEAN.valueOf(Boolean.FALSE);

    private final Type<T> type;
    private final T value;

    Value(Type<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public static Value getNull() {
        return Type.NULL.nullValue();
    }

    public static boolean isEmptyList(Value<?> value) {
        return value.getType().isListType() && value.getValue() != null && Array.getLength(value.getValue()) == 0;
    }

    /**
     * Gives a Java value its type: strings, whole numbers, decimals, booleans, dates, timestamps,
     * times, maps (as dictionaries) and lists or arrays of those.
     */
    public static Value valueOf(Object object) {
        if (object == null) {
            return getNull();
        }
        if (object instanceof Value) {
            return (Value) object;
        }
        if (object instanceof Variant) {
            return ((Variant) object).toValue();
        }
        if (object instanceof String) {
            return Type.STRING.valueOf((String) object);
        }
        if (object instanceof Integer || object instanceof Long || object instanceof Short) {
            return Type.INTEGER.valueOf(Math.toIntExact(((Number) object).longValue()));
        }
        if (object instanceof Number) {
            return Type.DECIMAL.valueOf(((Number) object).doubleValue());
        }
        if (object instanceof Boolean) {
            return Type.BOOLEAN.valueOf((Boolean) object);
        }
        if (object instanceof java.sql.Timestamp) {
            return Type.TIMESTAMP.valueOf((double) ((java.sql.Timestamp) object).getTime());
        }
        if (object instanceof java.sql.Time) {
            return Type.TIME.valueOf((java.sql.Time) object);
        }
        if (object instanceof java.sql.Date) {
            return Type.DATE.valueOf((int) ((java.sql.Date) object).toLocalDate().toEpochDay());
        }
        if (object instanceof LocalDate) {
            return Type.DATE.valueOf((int) ((LocalDate) object).toEpochDay());
        }
        if (object instanceof ImmutableDictionary) {
            return Type.MAP.valueOf((ImmutableDictionary) object);
        }
        if (object instanceof Map) {
            Map<String, Value> entries = new LinkedHashMap<>();
            ((Map<?, ?>) object).forEach((key, item) -> entries.put(String.valueOf(key), valueOf(item)));
            return Type.MAP.valueOf(new ImmutableDictionary(entries));
        }
        if (object instanceof String[]) {
            return Type.LIST_OF_STRING.valueOf((String[]) object);
        }
        if (object instanceof Integer[]) {
            return Type.LIST_OF_INTEGER.valueOf((Integer[]) object);
        }
        if (object instanceof Dictionary[]) {
            return Type.LIST_OF_DICTIONARY.valueOf((Dictionary[]) object);
        }
        if (object instanceof Variant[]) {
            return Type.LIST_OF_VARIANT.valueOf((Variant[]) object);
        }
        if (object instanceof Collection || object instanceof Object[]) {
            Collection<?> items = object instanceof Collection ? (Collection<?>) object : Arrays.asList((Object[]) object);
            return Type.LIST.valueOf(items.stream().map(Value::valueOf).toArray(Value[]::new));
        }
        throw new IllegalArgumentException("No type for " + object.getClass());
    }

    public Type<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    public int intValue() {
        return Type.INTEGER.castObject(value);
    }

    public long longValue() {
        return ((Number) value).longValue();
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        if (value.getClass().isArray()) {
            return Arrays.stream((Object[]) value).map(String::valueOf).collect(Collectors.joining(", ", "{", "}"));
        }
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Value && type.equals(((Value<?>) other).type)
                && Objects.deepEquals(value, ((Value<?>) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value == null || !value.getClass().isArray() ? value : Arrays.deepHashCode((Object[]) value));
    }
}
