// Part of the Facebook SDK stand-in (Facebook login is a sign-in service: not rebuilt here): the profiles of
// accounts signed in through the stand-in login, by token, which the Graph "me" request answers with.
package com.facebook.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class SignedInAccounts {
    private static final Map<String, JSONObject> profilesByToken = new HashMap<>();

    private SignedInAccounts() {
    }

    public static synchronized void put(String token, String userId, String name, String email) {
        JSONObject profile = new JSONObject();
        try {
            profile.put("id", userId);
            if (name != null) profile.put("name", name);
            if (email != null) profile.put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        profilesByToken.put(token, profile);
    }

    /** The profile signed in with this token, or null. */
    public static synchronized JSONObject get(String token) {
        return profilesByToken.get(token);
    }
}
