// Part of the Google Play services sign-in stand-in (sign-in services are not rebuilt here): Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApiImpl implements GoogleSignInApi {
    @Override
    public void signOut(GoogleApiClient client) {
    }
}
