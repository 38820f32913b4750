// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (sign-in services are not rebuilt here).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    void signOut(GoogleApiClient client);
}
