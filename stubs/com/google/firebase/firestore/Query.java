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

/**
 * Applies array-contains filters, ordering and a limit to the documents directly in one collection
 * of the in-memory store. It differs from Firestore in three ways. orderBy compares field values
 * only as Timestamps, where Firestore orders any value type. A limit of zero or less means no
 * limit, where Firestore throws. Snapshot listeners are called synchronously after every write in
 * the collection, even when the results are unchanged.
 */
public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    /** An array-contains filter. */
    private static final class Filter {
        final String field;
        final Object value;

        Filter(String field, Object value) {
            this.field = field;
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

    private Query withFilter(String field, Object value) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, ObjectMapper.toStored(value)));
        return new Query(firestore, collectionPath, f, orders, limit);
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        return withFilter(field, value);
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, o, limit);
    }

    @NonNull
    public Query limit(long limit) {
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
            boolean listensTo(String parentPath) {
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
            rows.removeIf(row -> !row.getValue().containsKey(o.field));
        }
        Collections.sort(rows, (a, b) -> {
            for (Order o : orders) {
                int c = ((Timestamp) a.getValue().get(o.field)).compareTo((Timestamp) b.getValue().get(o.field));
                if (c != 0) return o.direction == Direction.ASCENDING ? c : -c;
            }
            return a.getKey().compareTo(b.getKey());
        });
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : rows) {
            if (limit > 0 && docs.size() >= limit) break;
            docs.add(new QueryDocumentSnapshot(new DocumentReference(firestore, row.getKey()), row.getValue()));
        }
        return new QuerySnapshot(docs);
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter f : filters) {
            Object v = data.get(f.field);
            if (!(v instanceof List) || !((List<?>) v).contains(f.value)) return false;
        }
        return true;
    }
}
