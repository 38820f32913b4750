// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient (sign-in services are not rebuilt here).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The Intent to start for a result: action GoogleSignIn.ACTION_SIGN_IN, with the asked options
     * in EXTRA_EMAIL_REQUESTED and EXTRA_SERVER_CLIENT_ID. The host answers it (see GoogleSignIn).
     */
    @NonNull
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GoogleSignIn.EXTRA_EMAIL_REQUESTED, options.isEmailRequested());
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        return intent;
    }

    @NonNull
    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return Tasks.forResult(null);
    }

    @NonNull
    public GoogleSignInOptions getOptions() {
        return options;
    }
}
