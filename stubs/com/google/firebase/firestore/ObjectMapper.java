// Part of the Firebase Firestore stand-in (the Firebase SDK is not served here): turns Java objects into
// stored values and stored documents back into objects, through public getters/setters and public fields.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ObjectMapper {
    private static final int MAX_DEPTH = 500;

    private ObjectMapper() {
    }

    // ---- Java value -> stored value ----

    /**
     * Stored form of a value: integers become Long, other numbers Double, dates Timestamp, enums
     * their name, lists and maps fresh copies, other objects a map of their properties.
     * FieldValue markers are kept for the writer to work out.
     */
    static Object toStored(Object o) {
        return toStored(o, 0);
    }

    @SuppressWarnings("unchecked")
    private static Object toStored(Object o, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Exceeded maximum depth of " + MAX_DEPTH
                    + ", which likely indicates there's an object cycle");
        }
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Timestamp
                || o instanceof GeoPoint || o instanceof DocumentReference || o instanceof FieldValue) {
            return o;
        }
        if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Character) {
            return o.toString();
        }
        if (o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                out.put((String) e.getKey(), toStored(e.getValue(), depth + 1));
            }
            return out;
        }
        if (o instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object item : (Collection<Object>) o) {
                out.add(toStored(item, depth + 1));
            }
            return out;
        }
        if (o.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        return beanToMap(o, depth);
    }

    private static Map<String, Object> beanToMap(Object bean, int depth) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> c = bean.getClass();
        for (Field f : c.getFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || isSkipped(f.isAnnotationPresent(Exclude.class), f.isAnnotationPresent(DocumentId.class))) {
                continue;
            }
            try {
                out.put(f.getName(), toStored(f.get(bean), depth + 1));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        for (Method method : c.getMethods()) {
            String name = getterProperty(method);
            if (name == null || isSkipped(method.isAnnotationPresent(Exclude.class), method.isAnnotationPresent(DocumentId.class))) {
                continue;
            }
            try {
                out.put(name, toStored(method.invoke(bean), depth + 1));
            } catch (Exception e) {
                throw new RuntimeException("Could not serialize property " + name + " of " + c.getName(), e);
            }
        }
        return out;
    }

    private static boolean isSkipped(boolean excluded, boolean documentId) {
        return excluded || documentId;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- stored document -> Java object ----

    static <T> T toObject(Map<String, Object> data, Class<T> type, DocumentReference ref) {
        return type.cast(convert(data, type, ref, 0));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type, DocumentReference ref, int depth) {
        if (depth > MAX_DEPTH) {
            throw new RuntimeException("Exceeded maximum depth of " + MAX_DEPTH);
        }
        if (value == null) {
            return null;
        }
        if (type instanceof TypeVariable || type instanceof WildcardType) {
            return copyPlain(value);
        }
        if (type instanceof GenericArrayType) {
            throw fail("Arrays are not supported, please use Lists instead", type);
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return copyPlain(value);
        }
        if (raw == String.class) {
            if (value instanceof String) return value;
            throw fail("Failed to convert value of type " + value.getClass().getName() + " to String", type);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) return value;
            throw fail("Failed to convert value of type " + value.getClass().getName() + " to boolean", type);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(value instanceof Number)) {
                throw fail("Failed to convert a value of type " + value.getClass().getName() + " to a number", type);
            }
            Number n = (Number) value;
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == short.class || raw == Short.class) return n.shortValue();
            if (raw == byte.class || raw == Byte.class) return n.byteValue();
            if (raw == Number.class) return n;
            throw fail("Unsupported number type", type);
        }
        if (raw == Date.class) {
            if (value instanceof Timestamp) return ((Timestamp) value).toDate();
            if (value instanceof Date) return value;
            throw fail("Failed to convert value of type " + value.getClass().getName() + " to Date", type);
        }
        if (raw == Timestamp.class || raw == GeoPoint.class || raw == DocumentReference.class) {
            if (raw.isInstance(value)) return value;
            throw fail("Failed to convert value of type " + value.getClass().getName() + " to " + raw.getSimpleName(), type);
        }
        if (raw.isEnum()) {
            if (value instanceof String) return Enum.valueOf((Class<Enum>) raw, (String) value);
            throw fail("Expected a String while deserializing to enum", type);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof Map)) throw fail("Expected a Map while deserializing", type);
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), valueType, ref, depth + 1));
            }
            return out;
        }
        if (List.class.isAssignableFrom(raw) || raw == Collection.class || raw == Iterable.class) {
            if (!(value instanceof List)) throw fail("Expected a List while deserializing", type);
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(convert(item, itemType, ref, depth + 1));
            }
            return out;
        }
        if (raw.isArray()) {
            throw fail("Arrays are not supported, please use Lists instead", type);
        }
        if (!(value instanceof Map)) {
            throw fail("Can't convert object of type " + value.getClass().getName() + " to type " + raw.getName(), type);
        }
        return mapToBean((Map<String, Object>) value, raw, ref, depth);
    }

    private static Object mapToBean(Map<String, Object> data, Class<?> c, DocumentReference ref, int depth) {
        Object bean;
        try {
            java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw fail("Class " + c.getName() + " does not define a no-argument constructor.", c);
        } catch (Exception e) {
            throw new RuntimeException("Could not deserialize object. Failed to create " + c.getName(), e);
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            setProperty(bean, e.getKey(), e.getValue(), ref, depth);
        }
        // Document id goes only to the top-level object, as in a toObject call.
        if (depth == 0 && ref != null) {
            fillDocumentId(bean, ref);
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value, DocumentReference ref, int depth) {
        Class<?> c = bean.getClass();
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        RuntimeException lastError = null;
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(setterName) || m.getParameterTypes().length != 1
                    || Modifier.isStatic(m.getModifiers()) || m.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            try {
                Object converted = convert(value, m.getGenericParameterTypes()[0], ref, depth + 1);
                if (converted == null && m.getParameterTypes()[0].isPrimitive()) return;
                m.invoke(bean, converted);
                return;
            } catch (RuntimeException ex) {
                lastError = ex;
            } catch (Exception ex) {
                throw new RuntimeException("Could not deserialize object. Setter " + setterName + " failed", ex);
            }
        }
        if (lastError != null) {
            throw lastError;
        }
        try {
            Field f = c.getField(name);
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isAnnotationPresent(Exclude.class)) {
                return;
            }
            Object converted = convert(value, f.getGenericType(), ref, depth + 1);
            if (converted == null && f.getType().isPrimitive()) return;
            f.set(bean, converted);
        } catch (NoSuchFieldException e) {
            // No setter or field for this property: it is left out, as Firestore does (with a warning).
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void fillDocumentId(Object bean, DocumentReference ref) {
        Class<?> c = bean.getClass();
        try {
            for (Method m : c.getMethods()) {
                if (m.isAnnotationPresent(DocumentId.class) && m.getParameterTypes().length == 1) {
                    m.invoke(bean, idFor(m.getParameterTypes()[0], ref));
                }
            }
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.isAnnotationPresent(DocumentId.class)) {
                        f.setAccessible(true);
                        f.set(bean, idFor(f.getType(), ref));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not set the document id", e);
        }
    }

    private static Object idFor(Class<?> type, DocumentReference ref) {
        if (type == DocumentReference.class) return ref;
        if (type == String.class) return ref.getId();
        throw new RuntimeException("Field or setter annotated with @DocumentId must be of type String or DocumentReference");
    }

    /** A deep copy of a stored value, with its stored types. */
    @SuppressWarnings("unchecked")
    static Object copyPlain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), copyPlain(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(copyPlain(item));
            }
            return out;
        }
        return value;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static RuntimeException fail(String message, Type type) {
        return new RuntimeException("Could not deserialize object. " + message + " (found in " + type.getTypeName() + ")");
    }
}
