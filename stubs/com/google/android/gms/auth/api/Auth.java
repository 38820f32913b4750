// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (sign-in services are not rebuilt here).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInApiImpl;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApiImpl();

    private Auth() {
    }
}
