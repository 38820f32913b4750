// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes (sign-in services are not rebuilt here).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
