/*
 * One call of the app's API.
 *
 * Protocol
 * --------
 * Request: HTTP POST to the API URL (FlavorConfig.getAPIUrl(); the system property
 * "tourguide.api.url", when set, replaces it), body application/x-www-form-urlencoded with
 *   function=<function name>   (FUNCTION_* below)
 *   token=<FlavorConfig.getAPIToken()>
 *   and the call's variables (VAR_* below), each sent only when set.
 *
 * Functions and their variables:
 *   get_general_data  lang, updated        data: {"cities":[...], "poi_categories":[...], "games":[...]}
 *                                          (entry keys: see MultiRequest)
 *   get_route_list    lang, updated        data: [RouteResponse, ...]
 *   get_poi_list      lang, updated        data: [PoiResponse, ...]
 *   create_session    device, os, login_type, user_token
 *                                          answer: {"status":"ok","user_id":"12","session_id":"..."}
 *   unlock_route      lang, route_id, code data: {"route_id":3,"valid_until":<epoch seconds>}
 *                                          a refused code: status "error", error.code 403
 *
 * "updated" is the app's data timestamp in epoch seconds (0 = no data yet); "lang" is a two-letter
 * language code.
 *
 * Answer: HTTP 200, JSON
 *   {"status":"ok","updated":<server data timestamp, epoch seconds>,"data":<function's data>}
 *   {"status":"up_to_date","updated":<ts>}          nothing newer than the app's "updated"
 *   {"status":"error","error":{"code":<int>,"message":"<text>"}}
 * Any other HTTP code, a body that is not such JSON, or no connection reads as an error.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseRequest {
    private static final String TAG = BaseRequest.class.getSimpleName();

    /**
     * System property that points the app at another API server, e.g. a stand-in on this machine.
     */
    public static final String PROPERTY_API_URL = "tourguide.api.url";

    public static final String FUNCTION_GET_GENERAL_DATA = "get_general_data";
    public static final String FUNCTION_GET_ROUTE_LIST = "get_route_list";
    public static final String FUNCTION_GET_POI_LIST = "get_poi_list";
    public static final String FUNCTION_CREATE_SESSION = "create_session";
    public static final String FUNCTION_UNLOCK_ROUTE = "unlock_route";

    public static final String VAR_FUNCTION = "function";
    public static final String VAR_TOKEN = "token";
    public static final String VAR_LANG = "lang";
    public static final String VAR_UPDATED = "updated";
    public static final String VAR_DEVICE = "device";
    public static final String VAR_OS = "os";
    public static final String VAR_LOGIN_TYPE = "login_type";
    public static final String VAR_USER_TOKEN = "user_token";
    public static final String VAR_ROUTE_ID = "route_id";
    public static final String VAR_CODE = "code";

    private static OkHttpClient httpClient;
    protected static final Gson gson = new Gson();

    private final Map<String, String> queryVars = new LinkedHashMap<>();

    public interface onAPICallCallback<T> {
        void onSuccess(T result);

        void onFailure(ErrorModel error);
    }

    public BaseRequest() {
    }

    /**
     * A null value leaves the variable out of the request.
     */
    public void addQueryVar(String key, String value) {
        if (value == null) {
            queryVars.remove(key);
        } else {
            queryVars.put(key, value);
        }
    }

    public static String getAPIUrl() {
        String url = System.getProperty(PROPERTY_API_URL);
        return (url == null || url.isEmpty()) ? FlavorConfig.getAPIUrl() : url;
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * Runs the call on its own thread; the callback runs on the main thread. "ok" and "up_to_date"
     * answers go to onSuccess, everything else to onFailure.
     */
    public void execute(final String function, final onAPICallCallback<BaseResponse> callback) {
        Log.d(TAG, "execute(" + function + ")");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final BaseResponse response = call(function);
            mainHandler.post(() -> {
                if (response.isError()) {
                    callback.onFailure(response.error);
                } else {
                    callback.onSuccess(response);
                }
            });
        }, "BaseRequest-" + function).start();
    }

    /**
     * Blocking call on the current thread. Never throws: a failure comes back as a response with
     * status "error" and its error set.
     */
    public BaseResponse call(String function) {
        FormBody.Builder body = new FormBody.Builder()
                .add(VAR_FUNCTION, function)
                .add(VAR_TOKEN, FlavorConfig.getAPIToken());
        for (Map.Entry<String, String> var : queryVars.entrySet()) {
            body.add(var.getKey(), var.getValue());
        }
        Request request = new Request.Builder()
                .url(getAPIUrl())
                .post(body.build())
                .build();

        BaseResponse result;
        try (Response response = getHttpClient().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String json = responseBody == null ? null : responseBody.string();
            if (!response.isSuccessful()) {
                result = errorResponse(ErrorModel.CODE_BAD_RESPONSE, "HTTP " + response.code());
            } else {
                result = parse(json);
            }
        } catch (IOException e) {
            Log.e(TAG, function + " network error: " + e.getMessage());
            result = errorResponse(ErrorModel.CODE_NETWORK, e.getMessage());
        }
        if (result.isError()) {
            if (result.error == null) {
                result.error = new ErrorModel(ErrorModel.CODE_BAD_RESPONSE, "status: " + result.status);
            }
            result.error.function = function;
        }
        Log.d(TAG, function + " -> status=" + result.status + ", updated=" + result.updated);
        return result;
    }

    private static BaseResponse parse(String json) {
        try {
            BaseResponse parsed = gson.fromJson(json, BaseResponse.class);
            if (parsed == null || parsed.status == null) {
                return errorResponse(ErrorModel.CODE_BAD_RESPONSE, "empty answer");
            }
            return parsed;
        } catch (Exception e) {
            return errorResponse(ErrorModel.CODE_BAD_RESPONSE, "unreadable answer: " + e.getMessage());
        }
    }

    private static BaseResponse errorResponse(int code, String message) {
        BaseResponse response = new BaseResponse();
        response.status = BaseResponse.STATUS_ERROR;
        response.error = new ErrorModel(code, message);
        return response;
    }
}
