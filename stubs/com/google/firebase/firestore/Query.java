// Stand-in for Firebase Firestore's com.google.firebase.firestore.Query (the Firebase SDK is not served here).
// Runs over the documents directly inside one collection of the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    private enum Op {
        EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, ARRAY_CONTAINS, IN
    }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    @NonNull
    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    private Query withFilter(String field, Op op, Object value) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, ObjectMapper.toStored(value)));
        return new Query(firestore, collectionPath, f, orders, limit);
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, Object value) {
        return withFilter(field, Op.EQUAL, value);
    }

    @NonNull
    public Query whereLessThan(@NonNull String field, @NonNull Object value) {
        return withFilter(field, Op.LESS_THAN, value);
    }

    @NonNull
    public Query whereLessThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return withFilter(field, Op.LESS_THAN_OR_EQUAL, value);
    }

    @NonNull
    public Query whereGreaterThan(@NonNull String field, @NonNull Object value) {
        return withFilter(field, Op.GREATER_THAN, value);
    }

    @NonNull
    public Query whereGreaterThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return withFilter(field, Op.GREATER_THAN_OR_EQUAL, value);
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        return withFilter(field, Op.ARRAY_CONTAINS, value);
    }

    @NonNull
    public Query whereIn(@NonNull String field, @NonNull List<?> values) {
        return withFilter(field, Op.IN, values);
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, o, limit);
    }

    @NonNull
    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    /** The listener is told the current results at once, then after every write in the collection. */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<QuerySnapshot> listener) {
        return firestore.addRegistration(new FirebaseFirestore.Registration(firestore) {
            @Override
            boolean listensTo(String documentPath, String parentPath) {
                return collectionPath.equals(parentPath);
            }

            @Override
            void deliver() {
                listener.onEvent(run(), null);
            }
        });
    }

    QuerySnapshot run() {
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : firestore.readCollection(collectionPath)) {
            if (matches(row.getValue())) rows.add(row);
        }
        // Documents lacking an ordered field are left out; ties go by document id.
        for (Order o : orders) {
            rows.removeIf(row -> !hasField(row.getValue(), o.field));
        }
        Collections.sort(rows, (a, b) -> {
            for (Order o : orders) {
                int c = compareValues(fieldValue(a.getValue(), o.field), fieldValue(b.getValue(), o.field));
                if (c != 0) return o.direction == Direction.ASCENDING ? c : -c;
            }
            return a.getKey().compareTo(b.getKey());
        });
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : rows) {
            if (limit > 0 && docs.size() >= limit) break;
            docs.add(new QueryDocumentSnapshot(new DocumentReference(firestore, row.getKey()), row.getValue()));
        }
        return new QuerySnapshot(this, docs);
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter f : filters) {
            if (!hasField(data, f.field)) return false;
            Object v = fieldValue(data, f.field);
            switch (f.op) {
                case EQUAL:
                    if (!valuesEqual(v, f.value)) return false;
                    break;
                case ARRAY_CONTAINS:
                    if (!(v instanceof List) || !listContains((List<?>) v, f.value)) return false;
                    break;
                case IN:
                    if (!listContains((List<?>) f.value, v)) return false;
                    break;
                default:
                    if (typeRank(v) != typeRank(f.value)) return false;
                    int c = compareValues(v, f.value);
                    if (f.op == Op.LESS_THAN && !(c < 0)) return false;
                    if (f.op == Op.LESS_THAN_OR_EQUAL && !(c <= 0)) return false;
                    if (f.op == Op.GREATER_THAN && !(c > 0)) return false;
                    if (f.op == Op.GREATER_THAN_OR_EQUAL && !(c >= 0)) return false;
            }
        }
        return true;
    }

    private static boolean listContains(List<?> list, Object value) {
        for (Object item : list) {
            if (valuesEqual(item, value)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static Object fieldValue(Map<String, Object> data, String field) {
        Object current = data;
        for (String part : field.split("\\.")) {
            if (!(current instanceof Map)) return null;
            current = ((Map<String, Object>) current).get(part);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static boolean hasField(Map<String, Object> data, String field) {
        Object current = data;
        for (String part : field.split("\\.")) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(part)) return false;
            current = ((Map<String, Object>) current).get(part);
        }
        return true;
    }

    /** Numbers compare by value whatever their type, as in Firestore. */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Firestore's order of value types: null, booleans, numbers, timestamps, strings, references, geopoints, arrays, maps. */
    private static int typeRank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof GeoPoint) return 6;
        if (v instanceof List) return 7;
        return 8;
    }

    static int compareValues(Object a, Object b) {
        int ra = typeRank(a), rb = typeRank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6:
                return ((GeoPoint) a).compareTo((GeoPoint) b);
            case 7: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compareValues(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            default:
                return 0;
        }
    }
}
