package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Calendar;

/**
 * Backs the unlock-code dialog of a locked route, or of a locked POI (then the route that
 * references it is unlocked). The code is checked by the API (function unlock_route); only an
 * accepted code unlocks: the unlock is recorded in UnlockedRoutesRepo with the expiry the API gave,
 * and then the result is posted to unlockAttemptCompleted. The purchase action runs the caller's
 * callback.
 */
public class UnlockCodeInputDialogVM {
    private static final String TAG = UnlockCodeInputDialogVM.class.getSimpleName();

    /**
     * Opens the purchase of the route.
     */
    public interface PurchaseCallback {
        void goToPurchase();
    }

    /**
     * One value per finished attempt.
     */
    public final LiveData<UnlockRouteOrPoiResultForUI> unlockAttemptCompleted;
    private final MutableLiveData<UnlockRouteOrPoiResultForUI> unlockAttemptCompletedMutable = new MutableLiveData<>();

    private final RouteModel route;
    private final PurchaseCallback purchaseCallback;
    private final UnlockedRoutesRepo unlockedRoutesRepo;

    public UnlockCodeInputDialogVM(RouteModel route, PurchaseCallback purchaseCallback,
                                   UnlockedRoutesRepo unlockedRoutesRepo, LockablePoisRepo lockablePoisRepo) {
        this.unlockAttemptCompleted = unlockAttemptCompletedMutable;
        this.route = route;
        this.purchaseCallback = purchaseCallback;
        this.unlockedRoutesRepo = unlockedRoutesRepo;
    }

    /**
     * A locked POI is unlocked through the route that references it.
     */
    public UnlockCodeInputDialogVM(PoiModel2 poi, PurchaseCallback purchaseCallback,
                                   UnlockedRoutesRepo unlockedRoutesRepo, LockablePoisRepo lockablePoisRepo) {
        this(lockablePoisRepo.referencingRouteOf(poi.getId()), purchaseCallback, unlockedRoutesRepo, lockablePoisRepo);
    }

    /**
     * The route the code unlocks; null for a POI on no lockable route.
     */
    public RouteModel getRoute() {
        return route;
    }

    public void onPurchaseClicked() {
        Log.d(TAG, "onPurchaseClicked()");
        purchaseCallback.goToPurchase();
    }

    /**
     * Sends the code to the API for this route. The answer arrives on the main thread.
     */
    public void onUnlockCodeEntered(String code) {
        Log.d(TAG, "onUnlockCodeEntered()");
        if (route == null) {
            complete(UnlockRouteOrPoiResultForUI.failure(getString(R.string.unlock_no_route_for_poi)));
            return;
        }
        if (code == null || Utils.isEmpty(code.trim())) {
            complete(UnlockRouteOrPoiResultForUI.failure(getString(R.string.unlock_code_empty)));
            return;
        }
        final int routeId = route.getId();

        BaseRequest request = new BaseRequest();
        request.addQueryVar(BaseRequest.VAR_LANG, LocaleHelper.getLanguage(App.getAppContext()));
        request.addQueryVar(BaseRequest.VAR_ROUTE_ID, String.valueOf(routeId));
        request.addQueryVar(BaseRequest.VAR_CODE, code.trim());
        request.execute(BaseRequest.FUNCTION_UNLOCK_ROUTE, new BaseRequest.onAPICallCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Calendar validUntil = readValidUntil(result);
                if (validUntil == null) {
                    Log.e(TAG, "unlock_route answer without valid_until");
                    complete(UnlockRouteOrPoiResultForUI.failure(getString(R.string.unlock_failed)));
                    return;
                }
                Log.d(TAG, "route " + routeId + " unlocked until " + validUntil.getTime());
                unlockedRoutesRepo.saveUnlockedRoute(routeId, validUntil);
                complete(UnlockRouteOrPoiResultForUI.success(validUntil.getTime()));
            }

            @Override
            public void onFailure(ErrorModel error) {
                error.printError(TAG);
                // Errors made by the client (no connection, unreadable answer) get a general text;
                // the server's own errors carry a message for the user.
                boolean clientError = error.getCode() == ErrorModel.CODE_NETWORK
                        || error.getCode() == ErrorModel.CODE_BAD_RESPONSE;
                complete(UnlockRouteOrPoiResultForUI.failure(
                        clientError ? getString(R.string.unlock_failed) : error.getHumanMessage()));
            }
        });
    }

    /**
     * The unlock's expiry from the answer's data {"route_id":..,"valid_until":<epoch seconds>}.
     */
    private static Calendar readValidUntil(BaseResponse result) {
        try {
            JsonObject data = result.data.getAsJsonObject();
            long validUntilSeconds = data.get("valid_until").getAsLong();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(validUntilSeconds * 1000L);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    private void complete(UnlockRouteOrPoiResultForUI result) {
        Log.d(TAG, "complete(): " + result);
        unlockAttemptCompletedMutable.setValue(result);
    }

    private static String getString(int resId) {
        return App.getAppContext().getString(resId);
    }
}
