// Stand-in for Firebase Firestore's com.google.firebase.firestore.ListenerRegistration (the Firebase SDK is not served here).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; it is told nothing more. */
    void remove();
}
