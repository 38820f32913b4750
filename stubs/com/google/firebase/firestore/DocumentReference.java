// Stand-in for Firebase Firestore's com.google.firebase.firestore.DocumentReference (the Firebase SDK is not served here).
// Writes apply at once to the in-memory store; the returned tasks are already complete.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    @NonNull
    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return firestore.collection(path + "/" + collectionPath);
    }

    /** Replaces the document with the fields of a map or of an object's properties. */
    @NonNull
    public Task<Void> set(@NonNull Object data) {
        return set(data, null);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Task<Void> set(@NonNull Object data, SetOptions options) {
        Object stored = ObjectMapper.toStored(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        Map<String, Object> old = firestore.read(path);
        Map<String, Object> result;
        if (options != null && options.isMerge()) {
            result = old != null ? (Map<String, Object>) ObjectMapper.copyPlain(old) : new LinkedHashMap<>();
            merge(result, (Map<String, Object>) stored);
        } else {
            result = new LinkedHashMap<>();
            merge(result, (Map<String, Object>) stored);
        }
        firestore.write(path, result);
        return Tasks.forResult(null);
    }

    /** Changes the given fields (dotted names reach into maps); fails when the document does not exist. */
    @NonNull
    @SuppressWarnings("unchecked")
    public Task<Void> update(@NonNull Map<String, Object> data) {
        Map<String, Object> old = firestore.read(path);
        if (old == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND));
        }
        Map<String, Object> result = (Map<String, Object>) ObjectMapper.copyPlain(old);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String[] parts = e.getKey().split("\\.");
            Map<String, Object> target = result;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = target.get(parts[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    target.put(parts[i], next);
                }
                target = (Map<String, Object>) next;
            }
            putResolved(target, parts[parts.length - 1], ObjectMapper.toStored(e.getValue()));
        }
        firestore.write(path, result);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> update(@NonNull String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    @NonNull
    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** The listener is told the current document at once, then after every write to it. */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<DocumentSnapshot> listener) {
        return firestore.addRegistration(new FirebaseFirestore.Registration(firestore) {
            @Override
            boolean listensTo(String documentPath, String collectionPath) {
                return path.equals(documentPath);
            }

            @Override
            void deliver() {
                listener.onEvent(snapshot(), null);
            }
        });
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, firestore.read(path));
    }

    // ---- writing values with FieldValue markers ----

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> changes) {
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            Object value = e.getValue();
            Object old = target.get(e.getKey());
            if (value instanceof Map && old instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) value);
            } else if (value instanceof Map) {
                Map<String, Object> fresh = new LinkedHashMap<>();
                merge(fresh, (Map<String, Object>) value);
                target.put(e.getKey(), fresh);
            } else {
                putResolved(target, e.getKey(), value);
            }
        }
    }

    private static void putResolved(Map<String, Object> target, String key, Object value) {
        Object old = target.get(key);
        if (value instanceof FieldValue.Delete) {
            target.remove(key);
        } else if (value instanceof FieldValue.ServerTimestamp) {
            target.put(key, Timestamp.now());
        } else if (value instanceof FieldValue.ArrayUnion) {
            List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
            for (Object item : ((FieldValue.ArrayUnion) value).elements) {
                Object stored = ObjectMapper.toStored(item);
                if (!containsValue(list, stored)) list.add(stored);
            }
            target.put(key, list);
        } else if (value instanceof FieldValue.ArrayRemove) {
            List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
            for (Object item : ((FieldValue.ArrayRemove) value).elements) {
                Object stored = ObjectMapper.toStored(item);
                list.removeIf(existing -> Query.valuesEqual(existing, stored));
            }
            target.put(key, list);
        } else if (value instanceof FieldValue.Increment) {
            Number operand = ((FieldValue.Increment) value).operand;
            Number base = old instanceof Number ? (Number) old : 0L;
            if (base instanceof Long && operand instanceof Long) {
                target.put(key, base.longValue() + operand.longValue());
            } else {
                target.put(key, base.doubleValue() + operand.doubleValue());
            }
        } else {
            target.put(key, value);
        }
    }

    private static boolean containsValue(List<Object> list, Object value) {
        for (Object item : list) {
            if (Query.valuesEqual(item, value)) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentReference)) return false;
        DocumentReference that = (DocumentReference) o;
        return firestore == that.firestore && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
