// Stand-in for Firebase Firestore's com.google.firebase.firestore.DocumentSnapshot (the Firebase SDK is not served here).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

/**
 * A document as read at one moment; getData and toObject give copies, never the stored values.
 */
public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields (dates as Timestamp), or null when the document does not exist. */
    @Nullable
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) ObjectMapper.copyPlain(data);
    }

    public boolean contains(@NonNull String field) {
        return data != null && Query.hasField(data, field);
    }

    /** A field's value; a dotted name reaches into maps. */
    @Nullable
    public Object get(@NonNull String field) {
        return data == null ? null : ObjectMapper.copyPlain(Query.fieldValue(data, field));
    }

    @Nullable
    public <T> T get(@NonNull String field, @NonNull Class<T> valueType) {
        Object value = get(field);
        if (value == null) return null;
        if (valueType.isInstance(value)) return valueType.cast(value);
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            return ObjectMapper.toObject(map, valueType, null);
        }
        if (valueType == Date.class && value instanceof Timestamp) return valueType.cast(((Timestamp) value).toDate());
        throw new RuntimeException("Field '" + field + "' is not a " + valueType.getName());
    }

    @Nullable
    public String getString(@NonNull String field) {
        return typed(field, String.class);
    }

    @Nullable
    public Boolean getBoolean(@NonNull String field) {
        return typed(field, Boolean.class);
    }

    @Nullable
    public Long getLong(@NonNull String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    @Nullable
    public Double getDouble(@NonNull String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.doubleValue();
    }

    @Nullable
    public Timestamp getTimestamp(@NonNull String field) {
        return typed(field, Timestamp.class);
    }

    @Nullable
    public Date getDate(@NonNull String field) {
        Timestamp t = getTimestamp(field);
        return t == null ? null : t.toDate();
    }

    @Nullable
    public GeoPoint getGeoPoint(@NonNull String field) {
        return typed(field, GeoPoint.class);
    }

    @Nullable
    public DocumentReference getDocumentReference(@NonNull String field) {
        return typed(field, DocumentReference.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value == null) return null;
        if (!type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    /**
     * A new object of the class with the document's fields given through its setters or public
     * fields (needs a no-argument constructor); null when the document does not exist.
     */
    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return data == null ? null : ObjectMapper.toObject(data, valueType, reference);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DocumentSnapshot)) return false;
        DocumentSnapshot that = (DocumentSnapshot) o;
        return reference.equals(that.reference) && (data == null ? that.data == null : data.equals(that.data));
    }

    @Override
    public int hashCode() {
        return reference.hashCode() * 31 + (data != null ? data.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + reference.getPath() + ", data=" + data + "}";
    }
}
