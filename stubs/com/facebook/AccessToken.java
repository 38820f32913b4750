// Stand-in for the Facebook SDK's com.facebook.AccessToken (Facebook login is a sign-in service: not rebuilt here).
package com.facebook;

/**
 * A Facebook login token for one user; the current one is kept for the process.
 */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String accessToken) {
        this.token = accessToken;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
