// Stand-in for Firebase Firestore's com.google.firebase.firestore.FirebaseFirestoreException (the Firebase SDK is not served here).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
