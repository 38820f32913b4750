// Stand-in for the Facebook SDK's com.facebook.GraphRequest (Facebook login is a sign-in service: not rebuilt here).
// The "me" request is answered from the profile of the account signed in through the stand-in
// login (see login.LoginManager), limited to the asked "fields"; the answer is posted on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.SignedInAccounts;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private GraphResponse execute() {
        JSONObject profile = SignedInAccounts.get(accessToken.getToken());
        String fields = parameters.getString("fields");
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String f = field.trim();
                if (profile.has(f)) {
                    answer.put(f, profile.get(f));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
        return new GraphResponse(answer);
    }
}
