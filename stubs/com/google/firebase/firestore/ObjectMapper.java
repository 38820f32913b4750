// Part of the Firebase Firestore stand-in (the Firebase SDK is not served here): turns maps and lists into
// stored values and stored documents back into objects, through public setters and public fields.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts values both ways for the in-memory store: toStored gives the stored form of written
 * data, and toObject rebuilds a class instance from a stored document by matching each key to a
 * public one-argument setter, else a public field.
 */
final class ObjectMapper {

    private ObjectMapper() {
    }

    // ---- Java value -> stored value ----

    /**
     * Stored form of a value: integers become Long, dates Timestamp, lists and maps fresh copies.
     */
    @SuppressWarnings("unchecked")
    static Object toStored(Object o) {
        if (o == null || o instanceof String || o instanceof GeoPoint) {
            return o;
        }
        if (o instanceof Integer) {
            return ((Number) o).longValue();
        }
        if (o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.put((String) e.getKey(), toStored(e.getValue()));
            }
            return out;
        }
        // Any value not matched above, such as a Long, Double or Boolean, is cast to a Collection
        // here and fails in this stub, unlike Firestore, which stores numbers and booleans.
        List<Object> out = new ArrayList<>();
        for (Object item : (Collection<Object>) o) {
            out.add(toStored(item));
        }
        return out;
    }

    // ---- stored document -> Java object ----

    static <T> T toObject(Map<String, Object> data, Class<T> type, DocumentReference ref) {
        return type.cast(convert(data, type, ref, 0));
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Type type, DocumentReference ref, int depth) {
        Class<?> raw = rawClass(type);
        if (raw == String.class || raw == boolean.class || raw == GeoPoint.class || raw == DocumentReference.class) {
            return value;
        }
        if (raw == Integer.class) return ((Number) value).intValue();
        if (raw == Long.class) return ((Number) value).longValue();
        if (raw == Date.class) {
            return ((Timestamp) value).toDate();
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), valueType, ref, depth + 1));
            }
            return out;
        }
        if (List.class.isAssignableFrom(raw)) {
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(convert(item, itemType, ref, depth + 1));
            }
            return out;
        }
        // A Double or double target reaches this call and fails in this stub, unlike Firestore,
        // which converts stored numbers to it.
        return mapToBean((Map<String, Object>) value, raw, ref, depth);
    }

    private static Object mapToBean(Map<String, Object> data, Class<?> c, DocumentReference ref, int depth) {
        Object bean;
        try {
            bean = c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Could not deserialize object. Failed to create " + c.getName(), e);
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            setProperty(bean, e.getKey(), e.getValue(), ref, depth);
        }
        // Document id goes only to the top-level object, as in a toObject call.
        if (depth == 0) {
            fillDocumentId(bean, ref);
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value, DocumentReference ref, int depth) {
        Class<?> c = bean.getClass();
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(setterName) || m.getParameterTypes().length != 1) {
                continue;
            }
            try {
                m.invoke(bean, convert(value, m.getGenericParameterTypes()[0], ref, depth + 1));
                return;
            } catch (Exception ex) {
                throw new RuntimeException("Could not deserialize object. Setter " + setterName + " failed", ex);
            }
        }
        try {
            Field f = c.getField(name);
            f.set(bean, convert(value, f.getGenericType(), ref, depth + 1));
        } catch (NoSuchFieldException e) {
            // No setter or field for this property: it is left out, as Firestore does (with a warning).
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void fillDocumentId(Object bean, DocumentReference ref) {
        try {
            for (Class<?> k = bean.getClass(); k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.isAnnotationPresent(DocumentId.class)) {
                        f.setAccessible(true);
                        f.set(bean, ref.getId());
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not set the document id", e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        return (Class<?>) ((ParameterizedType) type).getRawType();
    }
}
