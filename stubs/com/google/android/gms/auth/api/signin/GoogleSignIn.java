// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (sign-in services are not rebuilt here).
// The sign-in screen is the host's: it answers the sign-in Intent with a result Intent carrying
// the EXTRA_ACCOUNT_* extras, from which getSignedInAccountFromIntent builds the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Action of the sign-in Intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Result Intent extras: the account's id (required), display name, e-mail, id token and photo URL. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.stub.extra.ACCOUNT_ID";
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.stub.extra.ACCOUNT_NAME";
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.stub.extra.ACCOUNT_EMAIL";
    public static final String EXTRA_ACCOUNT_ID_TOKEN = "com.google.android.gms.stub.extra.ACCOUNT_ID_TOKEN";
    public static final String EXTRA_ACCOUNT_PHOTO_URL = "com.google.android.gms.stub.extra.ACCOUNT_PHOTO_URL";
    /** Result Intent extra: a failure status code (for example 10, or 12501 for cancelled). */
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.stub.extra.STATUS_CODE";

    private GoogleSignIn() {
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /**
     * The account from a sign-in result Intent; fails with ApiException when the Intent has no
     * account id (status from EXTRA_STATUS_CODE, else SIGN_IN_CANCELLED).
     */
    @NonNull
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            int code = data != null ? data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                    : GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
            return Tasks.forException(new ApiException(new Status(code)));
        }
        String photo = data.getStringExtra(EXTRA_ACCOUNT_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ACCOUNT_ID),
                data.getStringExtra(EXTRA_ACCOUNT_ID_TOKEN),
                data.getStringExtra(EXTRA_ACCOUNT_EMAIL),
                data.getStringExtra(EXTRA_ACCOUNT_NAME),
                photo != null ? Uri.parse(photo) : null);
        return Tasks.forResult(account);
    }
}
