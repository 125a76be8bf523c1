/*
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): turns objects into the
 * tree's values (sorted maps, String, Long, Double, Boolean; nothing stored for null or empty)
 * and back onto the public fields of a class, as Firebase maps its model classes.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts between objects and the stub's tree (maps, Long, Double, String, Boolean) through
 * public fields alone.
 */
final class Values {

    private Values() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // Only public fields are read here; Firebase also stores the properties of public
            // getters, which this stub skips.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    try {
                        putChild(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    static Object fromTree(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType
                ? ((ParameterizedType) type).getRawType() : type);
        if (raw == Object.class || Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof Map)) {
                return raw.cast(value);
            }
            Type childType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), fromTree(entry.getValue(), childType));
            }
            return map;
        }
        if (raw == int.class || raw == Integer.class) {
            // A number outside int range is narrowed silently here, where Firebase throws.
            return ((Number) value).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) value).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return (Boolean) value;
        }
        if (raw == String.class) {
            return (String) value;
        }
        return toObject((Map<?, ?>) value, raw);
    }

    private static Object toObject(Map<?, ?> values, Class<?> type) {
        try {
            Object object = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                // Public setters are not used here, unlike Firebase.
                Field field = publicField(type, (String) entry.getKey());
                if (field != null) {
                    field.set(object, fromTree(entry.getValue(), field.getGenericType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map the data onto " + type.getName(), e);
        }
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            Field field = type.getField(name);
            boolean stored = !Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class);
            return stored ? field : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
