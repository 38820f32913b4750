// Stand-in for Firebase Firestore's com.google.firebase.firestore.DocumentSnapshot (the Firebase SDK is not served here).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * A document as read at one moment; toObject gives a copy, never the stored values.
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

    public boolean exists() {
        return data != null;
    }

    /**
     * A new object of the class with the document's fields given through its setters or public
     * fields (needs a no-argument constructor).
     */
    @NonNull
    public <T> T toObject(@NonNull Class<T> valueType) {
        return ObjectMapper.toObject(data, valueType, reference);
    }
}
