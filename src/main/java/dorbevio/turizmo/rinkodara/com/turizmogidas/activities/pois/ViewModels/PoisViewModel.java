/*
 * Holds the state behind the POI list screen. A base list read once from PoiDao is run through a
 * PoisnewFilter, each result is flagged with whether it is in the user's trips, and the list is
 * published as LiveData together with the available category ids and the filter type. The filter's
 * change callback, setLocation and setPoisWithTrips each rebuild that list. Tapping a POI either
 * makes it active or, when the lockable repo reports it locked, opens an unlock dialog model whose
 * result this class turns into success or error dialog states and a lock status event.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels;

import android.app.Application;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockRouteOrPoiResultForUI;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class PoisViewModel extends AndroidViewModel {
    private static final String TAG = PoisViewModel.class.getSimpleName();

    private final LockablePoisRepo lockablePoisRepo;
    private final UnlockedRoutesRepo unlockedRoutesRepo;

    /**
     * Stays null until the first call to getFilteredPoiList or updateFilteredList, which creates
     * it and fills it.
     */
    private MutableLiveData<List<PoiModel2>> filteredPois=null;
    private MutableLiveData<List<Integer>> filteredCats=null;
    private MutableLiveData<PoiModel2> activePoi= new MutableLiveData<>();
    private MutableLiveData<String> filterType= new MutableLiveData<>();

    /**
     * Formats the unlock expiration date shown in the success dialog as digits in year-month-day
     * order.
     */
    private final SimpleDateFormat unlockedInfoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Runs on every filter change, rebuilding the POI list first and then the category list.
     */
    private PoisnewFilter filter = new PoisnewFilter((filter) -> {
        Log.d(TAG, "filter updated()");
        updateFilteredList();
        updateFilteredCats();
    }); //instantiated with callback which updates filtered list and cats

    /**
     * Read from PoiDao on first use and then reused, so setLocation and the filter always work on
     * the same POI objects.
     */
    private List<PoiModel2> basePoiList=null;
    private boolean isDetailOnlyWindow=false;
    /**
     * Ids of POIs in the user's trips; setPoisWithTrips replaces the whole list without copying
     * it.
     */
    private List<Integer> addedPois=new ArrayList<>();


    /**
     * These public LiveData objects are created in resetPoiUnlockingViewsState, so views must
     * subscribe after the constructor has run.
     */
    public MutableLiveData<Void> poisLockStatusUpdate;
    public MutableLiveData<Uri> goToPurchaseCartEvent;
    public MutableLiveData<UnlockCodeInputDialogVM> unlockCodeInputDialogState;
    public MutableLiveData<TextLocalizableState> routeUnlockErrorDialogState;
    public MutableLiveData<TextLocalizableState> routeUnlockSuccessDialogState;
    private PoiModel2 mostRecentlySelectedPoi;
    private UnlockCodeInputDialogVM unlockDialogViewModel;
    private Observer<UnlockRouteOrPoiResultForUI> unlockAttemptObserver;

    /**
     * The application must be the App subclass, because it is cast to reach the lockable POI repo.
     */
    public PoisViewModel(Application application) {
        super(application);
        this.lockablePoisRepo = ((App) application).getLockablePoisRepo();
        this.unlockedRoutesRepo = new UnlockedRoutesRepo(application);
        resetPoiUnlockingViewsState();
    }

    /**
     * Each call creates new LiveData instances, so observers of the earlier ones get no more
     * events; the unlock observer is then rebuilt to write to the new ones.
     */
    private void resetPoiUnlockingViewsState() {
        poisLockStatusUpdate = new MutableLiveData<>();
        goToPurchaseCartEvent = new MutableLiveData<>();
        unlockCodeInputDialogState = new MutableLiveData<>();
        routeUnlockErrorDialogState = new MutableLiveData<>();
        routeUnlockSuccessDialogState = new MutableLiveData<>();

        initUnlockAttemptObserver();
    }


    /**
     * Because the list is sent with postValue, getValue can still be null right after the first
     * call.
     */
    public MutableLiveData<List<PoiModel2>> getFilteredPoiList(){
        if (filteredPois == null) {
            filteredPois = new MutableLiveData<>();
            updateFilteredList();
        }
        return filteredPois;
    }
    public MutableLiveData<List<Integer>> getFilteredCatList(){
        if(filteredCats == null){
            filteredCats = new MutableLiveData<>();
            updateFilteredCats();
        }
        return filteredCats;
    }
    public MutableLiveData<PoiModel2> getActivePoi(){
        return activePoi;
    }
    public MutableLiveData<String> getType(){
        return filterType;
    }
    /**
     * Returns null until a list has been delivered; otherwise i must be inside the current list or
     * get throws.
     */
    public PoiModel2 getFilteredPoiAt(int i){
        if(getFilteredPoiList().getValue()==null) {
            return null;
        }else{
            return getFilteredPoiList().getValue().get(i);
        }
    }
    private List<PoiModel2> getBasePoiList(){
        PoiDao poiDao = new PoiDao();
        if(basePoiList==null){
            basePoiList = poiDao.getAll();
        }
        return basePoiList;
    }
    public PoisnewFilter getFilter(){
        return this.filter;
    }
    /**
     * getDistanceToUser is called with the new location for every base POI and its return value is
     * unused here; the filtered list is then rebuilt from those same objects.
     */
    public void setLocation(Location l){
        Log.d(TAG,"updateDistances()");
        for(PoiModel2 poi : getBasePoiList()){
            poi.getDistanceToUser(l);
        }
        updateFilteredList();
    }

    /**
     * If filteredPois is still null, getFilteredPoiList creates it and runs this method once more
     * before returning, so in that case the list is computed and posted twice.
     */
    private void updateFilteredList(){
        Log.d(TAG,"updateFilteredList()");

        List<PoiModel2> list = filter.filterList(getBasePoiList());

        for (PoiModel2 p : list) {
            p.setIsUserInTrips(addedPois.contains(p.getId()));
        }
        // postValue delivers the list later on the main thread, while filterType below is set at
        // once with setValue.
        getFilteredPoiList().postValue( list );
        filterType.setValue(filter.getFilterType());
    }

    private void updateFilteredCats(){
        // Also called from the filter callback, which can run before any getter has created the
        // LiveData.
        if(filteredCats==null) filteredCats = new MutableLiveData<>();
        ArrayList<Integer> cats = getFilter().getAvailableCats();
        filteredCats.setValue(cats);
    }

    /**
     * Id 0 clears the active POI; any other id is read from PoiDao and posted. i must not be null,
     * because it is unboxed for the comparison.
     */
    public void setActivePoi(Integer i){
        Log.d(TAG,"setActivePoi(): "+i);
        if(i==0) {
            activePoi.postValue(null);
        }else{
            PoiDao poiDao = new PoiDao();
            activePoi.postValue(poiDao.get(i));
        }
    }
    /**
     * mostRecentlySelectedPoi is set only when a locked POI is tapped, so this opens that POI, for
     * example once it has been unlocked.
     */
    public void activateMostRecentlySelectedPoi(){
        if (mostRecentlySelectedPoi == null) {
            Log.w(TAG, "activateMostRecentlySelectedPoi called when mostRecentSelectedPoi == null. Returning from method.");
            return;
        }
        setActivePoi(mostRecentlySelectedPoi.getId());
    }
    public void setIsDetailOnlyWindow(boolean b){
        Log.d(TAG,"setIsDetailOnlyWindow: "+b);
        this.isDetailOnlyWindow=b;
    }
    public boolean isDetailOnlyWindow(){
        return isDetailOnlyWindow;
    }
    public void setPoisWithTrips(List<Integer> ids){
        Log.d(TAG,"setPoisWithTrips size: "+ids.size());
        this.addedPois = ids;
        updateFilteredList(); //TODO: should operation be here or better should filtered list be published via LiveData?
    }

    public boolean isPoiLocked(PoiModel2 poi) { return lockablePoisRepo.isLocked(poi.getId()); }

    /**
     * An unlocked POI becomes active at once. A locked one is remembered and gets a new dialog
     * model whose purchase action looks up the route that references the POI and emits its cart
     * link, doing nothing when no route is found.
     */
    public void onPoiClickedInList(PoiModel2 poi) {
        Log.d(TAG, "onPoiClickedInList id == " + poi.getId());
        if (lockablePoisRepo.isLocked(poi.getId()) == false) {
            setActivePoi(poi.getId());
        }
        else {
            final PoiModel2 poiCopy = poi;
            mostRecentlySelectedPoi = poi;
            unlockDialogViewModel = new UnlockCodeInputDialogVM(poi,
                    () -> {
                        RouteModel route = lockablePoisRepo.referencingRouteOf(poiCopy.getId());
                        if (route == null) {
                            return;
                        }
                        goToPurchaseCartEvent.setValue(route.purchaseCartLink);
                    } , unlockedRoutesRepo, lockablePoisRepo);
            // observeForever is not bound to any lifecycle, so the observer stays attached until
            // onCleared removes it.
            unlockDialogViewModel.unlockAttemptCompleted.observeForever(unlockAttemptObserver);
            unlockCodeInputDialogState.setValue(unlockDialogViewModel);
        }
    }

    /**
     * Every result first fires poisLockStatusUpdate with a null value so lists can redraw lock
     * icons. A success formats the expiration date into the success message; a backend error puts
     * its message into the error state. Each lambda returns Unit.INSTANCE because handle takes
     * Kotlin functions.
     */
    private void initUnlockAttemptObserver() {
        unlockAttemptObserver = new Observer<UnlockRouteOrPoiResultForUI>() {
            @Override
            public void onChanged(UnlockRouteOrPoiResultForUI result) {
                poisLockStatusUpdate.setValue(null);
                result.handle(
                        (expirationDate) -> {
                            String expirationDateMsg = unlockedInfoDateFormat.format(expirationDate);
                            TextLocalizableState successState = new TextLocalizableState(
                                    new StringLocalizable(R.string.route_unlocked_success_dialog_msg, new String[] {expirationDateMsg}), true);
                            routeUnlockSuccessDialogState.setValue(successState);
                            return Unit.INSTANCE;
                        },
                        (bckEndError) -> {
                            TextLocalizableState errorState = new TextLocalizableState(bckEndError.getMessage(), true);
                            routeUnlockErrorDialogState.setValue(errorState);
                            return Unit.INSTANCE;
                        }
                );
            }
        };

    }

    @Override
    protected void onCleared() {
        // Detaches the observer from the dialog model held in the field at this moment.
        if (unlockDialogViewModel != null) unlockDialogViewModel.unlockAttemptCompleted.removeObserver(unlockAttemptObserver);
        super.onCleared();
    }

}
