/*
 * Runs a one-shot login or logout screen, chosen by intent extras. With "logout" true it closes
 * the Facebook SDK session when the stored login type is facebook, clears the in-memory user and
 * closes. Otherwise "type" starts a Facebook or Google sign-in. Both providers end in
 * createSessionInBackendServer, which sends the provider token to the backend, stores the returned
 * user and session ids in user preferences and opens HomeActivity. Facebook results reach
 * FBrequestCallback only through FBcallbackManager, which onActivityResult feeds, so initFacebook
 * must run before that result arrives; Google results return under GOOGLE_RC_SIGN_IN and go to
 * requestGoogleToken.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks
{
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Values for the "type" intent extra, compared in onCreate to pick the provider; any other
     * value starts no login.
     */
    public static final int TYPE_FB = 1;

    public static final int TYPE_GOOGLE = 2;
    /**
     * Request code that onActivityResult matches to hand the result to FBcallbackManager.
     */
    private static final int FB_REQUEST_CODE = 0xFACE;

    /**
     * Request code sent with the Google sign-in intent and matched in onActivityResult to route
     * the result to requestGoogleToken.
     */
    private static final int GOOGLE_RC_SIGN_IN = 456;
    /**
     * Set from the "logout" extra in onCreate and read again in onConnected to decide whether to
     * finish.
     */
    private boolean logout = false;
    /**
     * Keeps its initial 0 in the shown code, so onConnected treats the user as unknown and signs
     * out; the callbacks below declare their own local userId, which hides this field.
     */
    private int userId = 0;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleApiClient mGoogleApiClient;

    private CallbackManager FBcallbackManager;
    /**
     * Registered with LoginManager in initFacebook; it receives only the results that
     * FBcallbackManager is given in onActivityResult.
     */
    private FacebookCallback<LoginResult> FBrequestCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult)
        {
            Log.d(TAG, "FB onSuccess()");

            // The Graph "me" callback gets the user JSON. getString throws JSONException when id
            // or name is absent, so no session is created and the error is only logged. optString
            // returns an empty string when there is no email.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                try {
                    Log.d(TAG, "FacebookCallback: user: " + object);

                    String userId = object.getString("id");
                    String username = object.getString("name");
                    String email = object.optString("email");
                    // Profile picture address built from the Graph user id, requesting the large
                    // size.
                    String photoUrl = "https://graph.facebook.com/" + userId + "/picture?type=large";

                    createSessionInBackendServer(
                            "facebook",
                            photoUrl,
                            username,
                            email,
                            loginResult.getAccessToken().getToken(),
                            userId);


                } catch (JSONException e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            });
            // Limits the "me" request to the three fields read above; it must be set before
            // executeAsync sends the request.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name, email");
            request.setParameters(parameters);
            request.executeAsync();

        }

        @Override
        public void onCancel()
        {
            Log.d(TAG, "FB onCancel()");

            // Clears the SDK token so a cancelled login leaves no partial session, then leaves the
            // screen.
            AccessToken.setCurrentAccessToken(null);
            finish();
        }

        @Override
        public void onError(FacebookException exception)
        {
            Log.d(TAG, "FB onError()");
            // Same cleanup as a cancel, plus a failure toast, before closing.
            AccessToken.setCurrentAccessToken(null);
            Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
            finish();
        }
    };
    private int screen = -1;

    @Override
    protected boolean usesGPS()
    {
        return false;
    }

    @Override
    protected String tag()
    {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate(). isDebug: " + BuildConfig.DEBUG);
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();

        // All three extras are read once here. Defaults are false, -1 and -1, so an intent with no
        // extras neither logs out nor starts a login.
        logout = getIntent().getBooleanExtra("logout", false);

        screen = getIntent().getIntExtra("screen", -1);

        int type = getIntent().getIntExtra("type", -1);
        if (logout) {

            // Only facebook logins get their SDK session closed. The Facebook logOut call runs
            // only when a current access token exists.
            String prefType = UserPreferencesManager.getInstance(context).getPrefValue("LOGIN_TYPE");
            //1) jeigu prisiloginta su facebookas, tai reikia atsilogint is FB
            if (prefType.equals("facebook")) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }

            // 2) istrinam atmintyje userio duomenis
            App.user.logOut();
            Toast.makeText(getApplicationContext(), R.string.registration_logout_succesfull, Toast.LENGTH_SHORT).show();
            // Logout closes the screen at once, without any network call.
            finish();

        }
        else {
            // With type -1 or any unknown value, neither branch runs and the screen stays open
            // with nothing started.
            if (type == TYPE_FB) loginFacebook();
            else if (type == TYPE_GOOGLE) loginGoogle();
        }
    }

    private void loginFacebook()
    {
        boolean initialized = initFacebook();
        // The login starts only after initFacebook has registered the callback, so the result has
        // somewhere to go.
        if (initialized) LoginManager.getInstance().logInWithReadPermissions(this, null);
    }

    private boolean initFacebook()
    {
        String fbAppId = getString(R.string.facebook_app_id);
        String fbScheme = getString(R.string.fb_login_protocol_scheme);
        // Both string resources must be non-empty; if either is empty, the flow stops with a toast
        // and returns false, so no login is started.
        if (fbAppId.isEmpty() || fbScheme.isEmpty()) {
            Log.e(TAG, "facebook_app_id or fb_login_protocol_scheme not specified for ["+BuildConfig.FLAVOR+"] flavor. Obtain it through https://developers.facebook.com/apps/");
            terminateEithErrorToast();
            return false;
        }
        FBcallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(FBcallbackManager, FBrequestCallback);

        return true;
    }

    /**
     * Shows the "login not set" toast, then finishes and also sends a back press so the screen
     * leaves the stack.
     */
    private void terminateEithErrorToast()
    {
        Toast.makeText(this, R.string.error_login_not_set, Toast.LENGTH_SHORT).show();

        finish();
        LoginActivity.this.onBackPressed();
    }

    private void loginGoogle()
    {
        boolean success = initGoogle();
        if (success) {
            // The sign-in screen's result returns through onActivityResult under
            // GOOGLE_RC_SIGN_IN.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, GOOGLE_RC_SIGN_IN);
        }

    }

    private boolean initGoogle()
    {
            // Asks for the email and an ID token for the given server client id;
            // requestGoogleToken later sends that ID token to the backend.
            mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com").build());
            Log.d(TAG, "Google client: " + mGoogleSignInClient);
        // Returns true in every case, so loginGoogle always launches the sign-in intent.
        return true;
    }



    @Override
    public void onConnected(Bundle bundle)
    {
        Log.d(TAG, "onConnected()");
        // Signs the Google account out when logging out or when no user id is held; after that the
        // screen closes only in the logout case.
        if (logout || userId == 0) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
        if (logout) finish();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        Log.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.d(TAG, "onConnectionFailed()");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(). requestCode: " + requestCode);

        // Dispatches on request code. A Facebook result needs FBcallbackManager to have been
        // created by initFacebook first.
        if (requestCode == GOOGLE_RC_SIGN_IN) requestGoogleToken(data);
        else if (requestCode == FB_REQUEST_CODE) FBcallbackManager.onActivityResult(requestCode, resultCode, data);
        else Log.d(TAG, "ERROR: UNKNOWN REQUEST CODE");
    }

    public void requestGoogleToken(Intent data)
    {
        Log.d(TAG, "requestGoogleToken()");
        // Pulls the signed-in account from the returned intent; any failure surfaces from
        // getResult below.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {

            // getResult throws ApiException on failure, and its status code is logged in the catch
            // block.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d(TAG, "******* SUCCESSFUL GOOGLE LOGIN *********** /n");

            Uri url = account.getPhotoUrl();
            // The account may have no photo, in which case null is passed on as the photo URL.
            String photoUrl = url != null ? url.toString() : null;

            createSessionInBackendServer(
                    "google",
                    photoUrl,
                    account.getDisplayName(),
                    account.getEmail(),
                    account.getIdToken(),
                    account.getId());


        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.

            Log.e(TAG, "******* UNSUCCESSFUL Google token request *********** ");
            Log.e(TAG, "ERROR StatusCode: " + e.getStatusCode());

            // For status code 10 the log adds hints about registering the app's SHA fingerprints.
            if (e.getStatusCode() == 10) {
                Log.e(TAG, "Add SHA codes to Firebase console FROM Google play console->Releases->Other program connections");
                Log.e(TAG, "Add SHA codes to Firebase console FROM Android studio -> Gradle tasks->signingReport");

            }

            e.printStackTrace();
            Toast.makeText(this, R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();

            // On failure the user is sent to HomeActivity rather than back to the previous screen.
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    private void createSessionInBackendServer(String loginType, String photoUrl, String name, String email, String token, String userId)
    {
        Log.d(TAG, "createSessionInBackendServer() " +
                "loginType=" + loginType +
                ", userId=" + userId);

        // The session request carries the device model, the SDK version string, the login type and
        // the provider token. The provider user id is only logged.
        BaseRequest request = new BaseRequest();
        request.addQueryVar(BaseRequest.VAR_DEVICE, Build.MODEL);
        request.addQueryVar(BaseRequest.VAR_OS, Build.VERSION.SDK);
        request.addQueryVar(BaseRequest.VAR_LOGIN_TYPE, loginType);
        request.addQueryVar(BaseRequest.VAR_USER_TOKEN, token);

        request.execute(BaseRequest.FUNCTION_CREATE_SESSION, new BaseRequest.onAPICallCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result)
            {
                Log.d(TAG, request.FUNCTION_CREATE_SESSION + " -> onFilePrepared()");
                // user_id must be a decimal integer string; otherwise Integer.valueOf throws
                // inside this callback, before anything is saved.
                int  userId = Integer.valueOf(result.user_id);
                String sessionId = result.session_id;
                Log.d(TAG, "session id received");
                Log.d(TAG, "user_id: " + userId);
                // Stores the backend user and session ids together with the provider data and
                // token, so later screens can read the login from preferences.
                UserPreferencesManager.getInstance(getApplicationContext()).saveUserProfile(
                        userId,
                        sessionId, loginType, photoUrl, name, email, token);

                Toast.makeText(getApplicationContext(), R.string.registration_successfull_login, Toast.LENGTH_SHORT).show();
                backToPreviousActivity();
            }

            @Override
            public void onFailure(ErrorModel error)
            {
                Log.e(TAG, request.FUNCTION_CREATE_SESSION + " onError(): " + error.getHumanMessage());
                error.printError(TAG);
                Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
                // Success and failure both end on HomeActivity; only the toast differs.
                backToPreviousActivity();
            }
        });
    }

    /**
     * Starts a fresh HomeActivity and finishes this screen, whatever screen came before it.
     */
    private void backToPreviousActivity()
    {
        Log.d(TAG, "backToPreviousActivity()");
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration_menu, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    //custom login facebook

    public void fbLogin(View v)
    {
        Log.d(TAG, "fbLogin()");
        // Requests the email read permission. The result reaches FBrequestCallback only if
        // initFacebook registered it earlier.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of the named package. A missing
     * package or a missing algorithm is only logged.
     */
    public void printKeyHash()
    {
        Log.d("KeyHash:", "before script");

        try {
            PackageInfo info = getPackageManager().getPackageInfo("YOUR PACKAGE NAME", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

            Log.e("KeyHash:", e.toString());

        } catch (NoSuchAlgorithmException e) {

            Log.e("KeyHash:", e.toString());

        }
    }

}
