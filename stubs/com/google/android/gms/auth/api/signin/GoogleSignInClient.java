// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient (sign-in services are not rebuilt here).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * The Intent to start for a result: action GoogleSignIn.ACTION_SIGN_IN. The host answers it
     * (see GoogleSignIn).
     */
    @NonNull
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
