// Stand-in for the host platform's expression Type: names a value type and the Java storage its values are held in.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * Storage: Text, User and Group as String, Integer as Integer, Decimal as Double, Boolean as Boolean,
 * Date as Integer days since 1970-01-01, Datetime as Double milliseconds since the epoch, Time as
 * java.sql.Time, maps as ImmutableDictionary, lists as arrays of their element storage.
 */
public final class Type<T> {
    public static final String NAMESPACE = "urn:torneno:stand-in:types";
    private static final Map<String, Type<?>> BY_LOCAL_NAME = new ConcurrentHashMap<>();

    public static final Type<Object> NULL = of("Null", Object.class);
    public static final Type<String> STRING = of("Text", String.class);
    public static final Type<Integer> INTEGER = of("Integer", Integer.class);
    public static final Type<Double> DECIMAL = of("Decimal", Double.class);
    public static final Type<Boolean> BOOLEAN = of("Boolean", Boolean.class);
    public static final Type<Integer> DATE = of("Date", Integer.class);
    public static final Type<Double> TIMESTAMP = of("Datetime", Double.class);
    public static final Type<java.sql.Time> TIME = of("Time", java.sql.Time.class);
    public static final Type<String> USERNAME = of("User", String.class);
    public static final Type<String> GROUP = of("Group", String.class);
    public static final Type<ImmutableDictionary> MAP = of("Map", ImmutableDictionary.class);
    public static final Type<Value[]> LIST = listOf("List", Value[].class, null);
    public static final Type<Variant[]> LIST_OF_VARIANT = listOf("ListOfVariant", Variant[].class, null);
    public static final Type<String[]> LIST_OF_STRING = listOf("ListOfText", String[].class, STRING);
    public static final Type<Integer[]> LIST_OF_INTEGER = listOf("ListOfInteger", Integer[].class, INTEGER);
    public static final Type<Dictionary[]> LIST_OF_DICTIONARY = listOf("ListOfMap", Dictionary[].class, MAP);

    private final QName qName;
    private final Class<T> storage;
    private final boolean isList;
    private final Type<?> elementType;

    private Type(String localName, Class<T> storage, boolean isList, Type<?> elementType) {
        this.qName = new QName(NAMESPACE, localName);
        this.storage = storage;
        this.isList = isList;
        this.elementType = elementType;
    }

    /** Registers a type whose values are held as the given class, as the CDT stand-ins do. */
    public static <T> Type<T> of(String localName, Class<T> storage) {
        Type<T> type = new Type<>(localName, storage, false, null);
        BY_LOCAL_NAME.putIfAbsent(localName, type);
        return type;
    }

    private static <T> Type<T> listOf(String localName, Class<T> storage, Type<?> elementType) {
        Type<T> type = new Type<>(localName, storage, true, elementType);
        BY_LOCAL_NAME.put(localName, type);
        return type;
    }

    /** Looks a type up by its local name; the namespace is not compared. */
    public static Type getType(QName qName) {
        Type<?> type = qName == null ? null : BY_LOCAL_NAME.get(qName.getLocalPart());
        if (type == null) {
            throw new IllegalArgumentException("Unknown type " + qName);
        }
        return type;
    }

    public static Type getType(String qNameText) {
        return getType(QName.valueOf(qNameText));
    }

    public QName getQName() {
        return qName;
    }

    public boolean isListType() {
        return isList;
    }

    public Value<T> valueOf(T value) {
        return new Value<>(this, value);
    }

    public Value<T> nullValue() {
        return new Value<>(this, null);
    }

    /**
     * Converts the value's storage to this type's storage. A scalar cast to a list type becomes a
     * one-element list.
     */
    public T castStorage(Value<?> value, AppianScriptContext context) {
        return castObject(value == null ? null : value.getValue());
    }

    T castObject(Object raw) {
        raw = unwrap(raw);
        if (raw == null || storage.isInstance(raw)) {
            return storage.cast(raw);
        }
        if (isList) {
            Object[] items = raw.getClass().isArray() ? (Object[]) raw : new Object[]{raw};
            Object[] cast = (Object[]) Array.newInstance(storage.getComponentType(), items.length);
            for (int i = 0; i < items.length; i++) {
                cast[i] = elementType == null ? Value.valueOf(unwrap(items[i])) : elementType.castObject(items[i]);
            }
            return storage.cast(cast);
        }
        try {
            if (storage == String.class) {
                return storage.cast(raw.toString());
            }
            if (storage == Integer.class) {
                return storage.cast(raw instanceof Number ? ((Number) raw).intValue() : Integer.valueOf(raw.toString().trim()));
            }
            if (storage == Double.class) {
                return storage.cast(raw instanceof Number ? ((Number) raw).doubleValue() : Double.valueOf(raw.toString().trim()));
            }
            if (storage == Boolean.class && raw instanceof String) {
                return storage.cast(Boolean.valueOf(raw.toString().trim()));
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw new ExpressionRuntimeException("Cannot cast " + raw + " to " + qName.getLocalPart());
    }

    private static Object unwrap(Object raw) {
        if (raw instanceof Value) {
            return ((Value<?>) raw).getValue();
        }
        if (raw instanceof Variant) {
            return ((Variant) raw).getValue();
        }
        return raw;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Type && Objects.equals(qName, ((Type<?>) other).qName);
    }

    @Override
    public int hashCode() {
        return qName.hashCode();
    }

    @Override
    public String toString() {
        return qName.getLocalPart();
    }
}
