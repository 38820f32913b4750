/*
 * Holds the shared state of the route screens: the selected route, the active POI, the navigation
 * action that fragments react to, and the lock and purchase LiveData that a route detail view
 * binds to. setArguments reads the launching intent and either selects a route (and optionally a
 * POI) or emits a "routeList" action. Selecting a route through setActiveRouteId rebuilds every
 * locking LiveData as a new object, so views must start observing after that call. isRouteLocked
 * is the single source behind the purchase button, the unlock button and the expiration info, and
 * unlock results from the code dialog flip it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.RewriteObserverLiveData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

public class RoutesViewModel extends AndroidViewModel {
    private static final String TAG = RoutesViewModel.class.getSimpleName();
    /**
     * Carries UpdateAction tags: "routeClick", "poiClick" and "routeList" are set here, and
     * moveStackUp mutates the current one in place and emits it again.
     */
    private MutableLiveData<UpdateAction> action = new MutableLiveData<>();
    /**
     * Shared by the expiration info and the success dialog, so both show dates in the same
     * yyyy-MM-dd form.
     */
    private final SimpleDateFormat unlockedInfoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private RouteModel routeDetail=null;
    private List<RouteModel> routeList=null;
    private RouteDao rDao = new RouteDao();
    /**
     * 0 means no POI is selected; setActiveRouteId resets it to 0.
     */
    private int activePoiId = 0;

    //locking:
    public MutableLiveData<String> goToPurchaseButtonPriceValue;
    /**
     * Mirrors isRouteLocked directly, so the purchase button is visible exactly while the route is
     * locked.
     */
    public MediatorLiveData<Boolean> goToPurchaseButtonVisibility;
    public MutableLiveData<Uri> goToPurchaseCartEvent;

    /**
     * Null until a route is selected; then true when the repo does not report the route as
     * unlocked. The three mediators below take it as their source.
     */
    public MutableLiveData<Boolean> isRouteLocked;
    public MediatorLiveData<Boolean> unlockButtonVisibility;
    public MutableLiveData<UnlockCodeInputDialogVM> unlockCodeInputDialogState;
    public MediatorLiveData<TextLocalizableState> unlockExpirationInfo;

    public MutableLiveData<TextLocalizableState> routeUnlockErrorDialogState;
    public MutableLiveData<TextLocalizableState> routeUnlockSuccessDialogState;

    /**
     * Kept so onCleared can detach unlockAttemptObserver from the dialog's LiveData.
     */
    @Nullable //remember to remove when exiting dialog
    private UnlockCodeInputDialogVM unlockDialogViewModel; //use as observer holder
    /**
     * Rebuilt for each selected route by initUnlockAttemptObserver and registered with
     * observeForever when the unlock dialog opens.
     */
    private Observer<UnlockRouteOrPoiResultForUI> unlockAttemptObserver; //use as observer holder

    private final UnlockedRoutesRepo unlockedRoutesRepo;

    public RoutesViewModel(Application application) {
        super(application);
        unlockedRoutesRepo = new UnlockedRoutesRepo(application);
    }

    /**
     * An intent with extras whose action is not "routeList" is a detail request. Ids that are
     * absent read as -1 and, like 0, are skipped; for example routeId=5 with no poiId selects
     * route 5 and leaves activePoiId at 0. A null intent, or one without extras, shows the route
     * list.
     */
    public void setArguments(Intent intent) {
        Log.d(TAG, "setArguments(intent)");
        if (intent != null && intent.getExtras() != null && intent.getAction() != "routeList" ) {
            int routeId = intent.getExtras().getInt("routeId", -1);
            int poiId = intent.getExtras().getInt("poiId", -1);
            Log.d(TAG, "routeId=" + routeId + ", poiId="+poiId);
            if (routeId>0) {
                setActiveRouteId(routeId);
            }
            if (poiId>0){
                // Runs after setActiveRouteId, so the route-null guard passes. Its postValue is
                // dispatched later, so observers get "routeClick" first and "poiClick" on a later
                // main-thread pass.
                setActiveRoutePoiId(poiId);
                //action update sent with poiId
            }
        }else{ //routelist was selected
            setRouteList();
        }
    }

    public void setActiveRouteId(int routeId) {
        Log.d(TAG, "setActiveRouteId(" + routeId+ ")");
        routeDetail = rDao.get(routeId);
        // Locking state is rebuilt before "routeClick" is emitted, so observers reacting to that
        // action find LiveData for this route.
        initLockingAndPurchaseViewsState();
        activePoiId = 0;
        action.setValue(new UpdateAction("routeClick"));
    }

    /**
     * Replaces all lock and purchase LiveData, sets the lock flag from the repo, and derives both
     * button visibilities and the expiration text from that flag through mediator sources.
     */
    private void initLockingAndPurchaseViewsState() {
        resetLockingAndPurchaseViewsState();

        int routeId = routeDetail.getId();
        isRouteLocked.setValue(!unlockedRoutesRepo.isUnlocked(routeDetail));

        // Must exist before onUnlockClicked, which registers it with the dialog view model.
        initUnlockAttemptObserver();

        // With no price, the price LiveData never gets a value, so the button text observer never
        // runs.
        if (routeDetail.price != null) {
            String fancyPrice = routeDetail.price.amountWithCurrencySymbol();
            goToPurchaseButtonPriceValue.setValue(fancyPrice);
        }

        // The mediators were just created, so each gets exactly one source and no source is added
        // twice.
        goToPurchaseButtonVisibility.addSource(isRouteLocked, goToPurchaseButtonVisibility::setValue);
        unlockButtonVisibility.addSource(isRouteLocked, unlockButtonVisibility::setValue);
        unlockExpirationInfo.addSource(isRouteLocked, isLocked -> {
            // Expiration text appears only when the route supports locking and is currently
            // unlocked; the repo's expiration Calendar is formatted as yyyy-MM-dd into the
            // localized message. In every other case an empty, invisible state is emitted.
            if (unlockedRoutesRepo.isSupportLocking(routeDetail) && !isLocked) {
                Calendar expirationDate = unlockedRoutesRepo.expirationDateOfUnlockedRoute(routeId);
                String formattedExpitrationInfo = unlockedInfoDateFormat.format(expirationDate.getTime());
                TextLocalizableState textState = new TextLocalizableState(new StringLocalizable(
                        R.string.route_unlocked_information, new String[]{formattedExpitrationInfo}), true);
                unlockExpirationInfo.setValue(textState);
            } else {
                unlockExpirationInfo.setValue(TextLocalizableState.emptyNotVisible());
            }
        });
    }

    private void resetLockingAndPurchaseViewsState() {
        isRouteLocked = new MutableLiveData<>();

        goToPurchaseButtonVisibility = new RewriteObserverLiveData<>();
        goToPurchaseButtonPriceValue = new MutableLiveData<>();
        goToPurchaseCartEvent = new MutableLiveData<>();

        unlockButtonVisibility = new RewriteObserverLiveData<>();
        unlockCodeInputDialogState = new MutableLiveData<>();

        routeUnlockErrorDialogState = new MutableLiveData<>();
        routeUnlockSuccessDialogState = new MutableLiveData<>();

        unlockExpirationInfo = new RewriteObserverLiveData<>();
    }

    public void onGoToPurchaseCartClicked() {
        goToPurchaseCartEvent.setValue(routeDetail.purchaseCartLink);
    }

    public void onUnlockClicked() {
        // The dialog's callback opens the same purchase cart link as the purchase button.
        unlockDialogViewModel = new UnlockCodeInputDialogVM(routeDetail, () -> {
            goToPurchaseCartEvent.setValue(routeDetail.purchaseCartLink);
        }, unlockedRoutesRepo, App.getInstance().getLockablePoisRepo());

        // observeForever has no lifecycle and stays until removed; onCleared removes it from
        // whichever dialog view model is held at that time.
        unlockDialogViewModel.unlockAttemptCompleted.observeForever(unlockAttemptObserver);

        unlockCodeInputDialogState.setValue(unlockDialogViewModel);
    }

    private void initUnlockAttemptObserver() {
        // On success the route is marked unlocked, which updates the buttons and expiration info
        // through their mediators, and a success dialog shows the date. Both branches return Unit
        // because the handler is Kotlin code.
        unlockAttemptObserver = (result) -> result.handle(unlockedUntilDate -> {
            isRouteLocked.setValue(false);
            String unlockedUntilDateFormatted = unlockedInfoDateFormat.format(unlockedUntilDate);
            TextLocalizableState textState = new TextLocalizableState(new StringLocalizable(
                    R.string.route_unlocked_success_dialog_msg, new String[]{unlockedUntilDateFormatted}), true);
            routeUnlockSuccessDialogState.setValue(textState);
            return Unit.INSTANCE;
        }, error -> {
            // A failed attempt sets the locked flag again and shows the error's message in a
            // dialog.
            isRouteLocked.setValue(true);
            routeUnlockErrorDialogState.setValue(new TextLocalizableState(error.getMessage(), true));
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onCleared() {
        if (unlockDialogViewModel != null) {
            unlockDialogViewModel.unlockAttemptCompleted.removeObserver(unlockAttemptObserver);
        }
        super.onCleared();
    }

    public void setActiveRoutePoiId(int poiId){
        Log.d(TAG, "setActiveRoutePoiId(" + poiId+ ")");
        if (getRouteDetail()==null){
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }
        activePoiId = poiId;
        action.postValue(new UpdateAction("poiClick"));
    }

    /**
     * Maps a list position to a POI id. An out-of-range position is caught and logged, and
     * activePoiId keeps its previous value.
     */
    public void setActiveRoutePoiPosition(int position){
        // Set poiId by position in poi list
        if (getRouteDetail()==null){
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }
        try {
            activePoiId = getRouteDetail().getPoiList().get(position).getId();
            action.postValue(new UpdateAction("poiClick"));
        }catch(Exception e){
            Log.e(TAG, "setActiveRoutePoiPosition() POI not found by position: "+ position);
        }
    }

    private void setRouteList() {
        Log.d(TAG, "setRouteList()");
        action.setValue(new UpdateAction("routeList"));
    }

    public LiveData<UpdateAction> getAction(){
        return action;
    }

    /**
     * Loaded on the first call and cached for the life of the view model.
     */
    public List<RouteModel> getRouteList() {
        if (routeList == null) {
            routeList = rDao.getOrderedByServer(-1);
        }
        return routeList;
    }

    public RouteModel getRouteDetail() {
        Log.d(TAG, "getRouteDetail()");
        return routeDetail;
    }

    /**
     * Unlike setActiveRouteId, this neither rebuilds locking state nor emits an action.
     */
    public void setRouteDetail(RouteModel valueRouteDetail) {
        Log.d(TAG, "setRouteDetail()");
        routeDetail = valueRouteDetail;
    }

    public int getActivePoiId() {
        return activePoiId;
    }

    /**
     * Marks the current action as a back press and raises its level, then emits the same object
     * again so observers react. With no action yet, it only logs.
     */
    public void moveStackUp() {
        UpdateAction currentAction = action.getValue();
        if (currentAction == null) {
            Log.e(TAG, "action can't be null");
            return;
        }
        Log.d(TAG, "moveStackUp() starting from: "+currentAction.getAction());
        currentAction.setOnBackPressed(true);
        currentAction.moveActionUp(); //differentiate action level up
        action.setValue(currentAction);
    }
}
