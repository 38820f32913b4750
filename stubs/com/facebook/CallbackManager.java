// Stand-in for the Facebook SDK's com.facebook.CallbackManager (Facebook login is a sign-in service: not rebuilt here).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Routes an activity's onActivityResult to the Facebook callbacks registered for its request code.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
