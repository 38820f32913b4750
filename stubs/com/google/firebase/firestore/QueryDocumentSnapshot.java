// Stand-in for Firebase Firestore's com.google.firebase.firestore.QueryDocumentSnapshot (the Firebase SDK is not served here).
package com.google.firebase.firestore;

import java.util.Map;

/**
 * A document in a query's results; it always exists.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
