// Stand-in for Firebase Firestore's com.google.firebase.firestore.SetOptions (the Firebase SDK is not served here).
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);
    private final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** set() then merges the given fields into the document instead of replacing it. */
    public static SetOptions merge() {
        return MERGE;
    }

    boolean isMerge() {
        return merge;
    }
}
