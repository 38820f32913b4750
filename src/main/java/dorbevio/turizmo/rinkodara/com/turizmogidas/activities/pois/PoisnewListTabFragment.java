/*
 * Shows one tab of the POI list. It observes the shared view model's filtered POI list and
 * displays it sorted for its tab type by PoisnewFilter.sort, or shows an empty-search label
 * instead. The tab type is read from the arguments under BUNDLE_TAB_TYPE, which newInstance adds
 * on top of the caller's intent extras. Observers for the unlock dialogs, lock-status refresh and
 * purchase-cart navigation are attached only while the tab is visible: setUserVisibleHint drives
 * isFragmentVisibleOnUI, whose observer either starts them or removes them. Because every tab
 * shares one view model, only the visible tab's observers react to these events.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.PoiListRecyclerAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialogX;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.UnlockCodeInputDialog;

import java.util.ArrayList;
import java.util.List;

public class PoisnewListTabFragment extends TourismFragment {

    /**
     * Tab type codes that are passed to PoisnewFilter.sort to pick the ordering for a tab.
     */
    public static final int POIS_TAB_AZ = 0;
    public static final int POIS_TAB_NEAREST = 1;
    public static final int POIS_TAB_TRIPADVISOR = 2;
    public static final int POIS_TAB_THUMB_RATE = 3;
    public static final int FIRESTORE_UPDATE = 3;
    public final static String BUNDLE_TAB_TYPE = "tab_type";

    /**
     * Not final, because onCreateView appends the tab type to it.
     */
    private String TAG = PoisnewListTabFragment.class.getSimpleName();

    private PoisViewModel viewModel;

    private RecyclerView objectsRecyclerView;
    private TextView noObjLabel;
    private PoiListRecyclerAdapter adapter;

    /**
     * Stays -1 when the arguments lack BUNDLE_TAB_TYPE.
     */
    private int tabType = -1;

    /**
     * Holds each LiveData that startObserveAndCache attached an observer to, so the observers can
     * be removed together later.
     */
    private ArrayList<LiveData<?>> observedLivedatas = new ArrayList<>();
    // Whether this tab is currently shown to the user; dialog observers follow it
    private MutableLiveData<Boolean> isFragmentVisibleOnUI = new MutableLiveData<Boolean>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments() is expected to be non-null; fragments built through newInstance always
        // have arguments set.
        tabType = args.getInt(BUNDLE_TAB_TYPE, -1);
        // For example, tab type 1 gives "PoisnewListTabFragment[1]"; a second onCreateView on the
        // same instance would append again, giving "[1][1]".
        TAG = TAG + "[" + tabType + "]";

        Log.d(TAG, "onCreateView()");

        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.poisnew_list_tab, container, false);

        objectsRecyclerView = view.findViewById(R.id.objects_recycler_view);
        objectsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        noObjLabel = view.findViewById(R.id.noObjLabel);

        /** Visi tabbed fragmentai naudoja ta pati view modeli, taciau skiriasi jo filtracijos kriterijai pagal tipa **/
        viewModel = ViewModelProviders.of(getActivity()).get(PoisViewModel.class);

        // Observed with the view as owner, so it fires only while the view is started. True
        // attaches the dialog observers and false removes them.
        isFragmentVisibleOnUI.observe(getViewLifecycleOwner(), isVisible -> {
            if(isVisible) setupPoiUnlockDialogObservers();
            else stopObserveCachedLivedatas();
        });

        adapter = new PoiListRecyclerAdapter(getActivity(), viewModel);
        objectsRecyclerView.setAdapter(adapter);

        setObservers();

        return view;
    }

    private void setObservers() {
        // Observed with the view as owner, so the observer goes with the view and each
        // onCreateView adds one for its own view.
        viewModel.getFilteredPoiList().observe(getViewLifecycleOwner(), poiList -> {
           Log.d(TAG, "getFilteredPoiList().observe()");

            // For an empty list the label replaces the list, and the adapter keeps whatever list
            // it held before.
            if(poiList.size() == 0) {
                noObjLabel.setText(R.string.pois_search_empty);
                noObjLabel.setVisibility(View.VISIBLE);
                objectsRecyclerView.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                noObjLabel.setVisibility(View.INVISIBLE);
                objectsRecyclerView.setVisibility(View.VISIBLE);

                // Each tab sorts the same filtered list its own way, so the tabs differ only in
                // order.
                List<PoiModel2> filteredList = PoisnewFilter.sort(poiList, tabType);
                adapter.setPoiList(filteredList);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager's FragmentPagerAdapter calls this as pages change, and that drives the
        // observer set up in onCreateView.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            isFragmentVisibleOnUI.setValue(true);
        } else {
            isFragmentVisibleOnUI.setValue(false);
        }
    }

    private void setupPoiUnlockDialogObservers() {
        startObserveAndCache(viewModel.unlockCodeInputDialogState, vm -> {
            // getFragmentManager() is null when the fragment is not attached; in that case no
            // dialog is shown.
            if(getFragmentManager() == null) return;
            UnlockCodeInputDialog dialog = new UnlockCodeInputDialog(vm);
            dialog.show(getFragmentManager(), "poiUnlockCodeDialog");
        });

        startObserveAndCache(viewModel.routeUnlockSuccessDialogState, state -> {
            if(state.isVisible() && getFragmentManager() != null) {
                InformationDialogX dialog =
                        InformationDialogX.newInstance(
                                getString(R.string.route_unlocked_success_dialog_title),
                                state.getText().value(getContext()),
                                R.drawable.ic_thumb_up_black_24dp);
                dialog.setOkCallback( () -> {
                    // Pressing OK on the success dialog activates the POI that was selected most
                    // recently.
                    viewModel.activateMostRecentlySelectedPoi();
                });
                dialog.show(getFragmentManager(),"poiUnlockSuccessDialog");
            }
        });

        startObserveAndCache(viewModel.routeUnlockErrorDialogState, state -> {
            if(state.isVisible() && getFragmentManager() != null) {
                InformationDialogX dialog =
                        InformationDialogX.newWithDefaultIcon("",
                                state.getText().value(getContext()));
                dialog.show(getFragmentManager(), "poiUnlockErrorDialog");
            }
        });

        // Every row is rebound, from 0 through the adapter's full count, so each row picks up its
        // current lock state.
        startObserveAndCache(viewModel.poisLockStatusUpdate,  it -> {
            int from = 0;
            int count = adapter.getItemCount();
            adapter.notifyItemRangeChanged(from, count);
        });

        startObserveAndCache(viewModel.goToPurchaseCartEvent,  browsePoiPurchaseCartUri -> {
            // Opens the given URI with ACTION_VIEW, which lets the system pick an app that handles
            // it.
            startActivity(new Intent(Intent.ACTION_VIEW, browsePoiPurchaseCartUri));
        });
    }

    private <T> void startObserveAndCache(LiveData<T> toObserve, Observer<T> stuffToDo) {
        // Using the view lifecycle owner means these observers also go away when the view is
        // destroyed, even if visibility never turns false.
        toObserve.observe(getViewLifecycleOwner(), stuffToDo);
        observedLivedatas.add(toObserve);
    }

    private void stopObserveCachedLivedatas () {
        for(LiveData<?> livedata: observedLivedatas) {
            // removeObservers(owner) removes every observer that this view owner registered on
            // that LiveData, not only the cached one.
            livedata.removeObservers(getViewLifecycleOwner());
        }
        observedLivedatas.clear();
    }

    /**
     * The framework needs a no-argument constructor to recreate the fragment; state arrives
     * through the arguments.
     */
    public PoisnewListTabFragment() {
        // Required empty public constructor
    }

    public static PoisnewListTabFragment newInstance(Intent receivedFromActivity, int pageType) {
        Log.d("PoisnewListTabFragment", "newInstance() tType: " + pageType);
        PoisnewListTabFragment fragment = new PoisnewListTabFragment();
        // The tab type is put after the extras are copied, so it overrides any BUNDLE_TAB_TYPE
        // value already present in the intent.
        Bundle args = new Bundle(receivedFromActivity.getExtras());
        args.putInt(BUNDLE_TAB_TYPE, pageType);
        fragment.setArguments(args);
        fragment.setArguments(args);
        return fragment;
    }
}
