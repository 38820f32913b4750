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

import java.util.Collection;

public class LoginManager {
    /** Request code the login screen is started for. */
    public static final int LOGIN_REQUEST_CODE = 0xFACE;
    /** Action of the Intent the login starts. */
    public static final String ACTION_LOGIN = "com.facebook.stub.action.LOGIN";
    /** Result extras: the account's token, user id, name and e-mail. */
    public static final String EXTRA_TOKEN = "com.facebook.stub.extra.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.stub.extra.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.stub.extra.EMAIL";

    private static LoginManager instance;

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
        Intent intent = new Intent(ACTION_LOGIN);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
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
        AccessToken accessToken = new AccessToken(token);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
