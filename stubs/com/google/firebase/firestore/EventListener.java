// Stand-in for Firebase Firestore's com.google.firebase.firestore.EventListener (the Firebase SDK is not served here).
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
