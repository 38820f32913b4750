// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (Facebook login is a sign-in service: not rebuilt here).
// Login starts an Intent with ACTION_LOGIN for a result under request code 0xFACE; the host
// (start example or test) answers it with a result Intent carrying the EXTRA_* account extras.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.SignedInAccounts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    /** Request code the login screen is started for. */
    public static final int LOGIN_REQUEST_CODE = 0xFACE;
    /** Action of the Intent the login starts; EXTRA_PERMISSIONS holds the asked permissions. */
    public static final String ACTION_LOGIN = "com.facebook.stub.action.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.extra.PERMISSIONS";
    /** Result extras: the account's token, user id, name and e-mail. */
    public static final String EXTRA_TOKEN = "com.facebook.stub.extra.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.stub.extra.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.stub.extra.EMAIL";
    /** Result extra: an error message; the login then ends in onError. */
    public static final String EXTRA_ERROR = "com.facebook.stub.extra.ERROR";

    private static LoginManager instance;

    private Set<String> pendingPermissions = Collections.emptySet();
    private String pendingApplicationId;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = permissions == null || permissions.isEmpty()
                ? Collections.singleton("public_profile") : new HashSet<>(permissions);
        int appIdRes = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());
        pendingApplicationId = appIdRes != 0 ? activity.getString(appIdRes) : null;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(pendingPermissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            return true;
        }
        SignedInAccounts.put(token, userId, data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
        AccessToken accessToken = new AccessToken(token, pendingApplicationId, userId, pendingPermissions);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, pendingPermissions, Collections.emptySet()));
        return true;
    }
}
