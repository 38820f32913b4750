/*
 * Fragment for a route's "about" tab: description, photo carousel, distance, duration, difficulty,
 * surface breakdown, travel type, thumb rating, and purchase and unlock controls. It reads the
 * RouteModel from the RoutesViewModel scoped to the host activity and builds no view when no route
 * is selected. onCreateView binds views and attaches observers to the view model's locking
 * LiveData using the view lifecycle owner. onViewCreated fills in the route data and the rating
 * widget, whose permission to rate follows isRouteLocked. Clicks call back into the view model,
 * and the fragment turns the events it emits into a browser intent or dialogs.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.RatingPrecondition;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialogX;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.UnlockCodeInputDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class RouteDetailAboutFragment extends Fragment {
    private static final String TAG = "RouteDetailAboutFrag";
    private RouteDao rDao = new RouteDao();
    private TextView tour_description;
    private TextView route_distance;
    private LinearLayout xmlDurationBlock;
    private TextView xmlDurationLabel;
    private LinearLayout xml_difficulty_block;
    private TextView xml_difficulty_label;
    private LinearLayout xmlSurfaceBlock;
    private CarouselView imgScroller;
    private TextView tour_name;
    private LinearLayout asphalt;
    private TextView asphaltValue;
    private LinearLayout gravel;
    private TextView gravelValue;
    private LinearLayout forest;
    private TextView forestValue;
    private LinearLayout singletrack;
    private TextView singletrackValue;
    private ImageView xml_travel_type_icon;

    private RoutesViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // Scoped to the host activity, so this fragment sees the route that setArguments or
        // setActiveRouteId selected there.
        viewModel = ViewModelProviders.of(((BaseActivity) getActivity())).get(RoutesViewModel.class);
        RouteModel routeModel = viewModel.getRouteDetail();

        // Returning null means Android creates no view and skips onViewCreated for this instance.
        if (routeModel == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.route_detail_tab_about,
                container, false);

        tour_description = rootView.findViewById(R.id.tour_description);
        route_distance = rootView.findViewById(R.id.route_distance);
        xmlDurationLabel = rootView.findViewById(R.id.duration_label);
        xmlDurationBlock = rootView.findViewById(R.id.duration_block);
        imgScroller = rootView.findViewById(R.id.tour_img);
        tour_name = rootView.findViewById(R.id.guide_name);

        // These observe the LiveData instances that exist now. If the view model later rebuilds
        // them for another route, these observers stay attached to the old instances.
        setupPurchaseButton(rootView);
        setupUnlockButton(rootView);
        setupUnlockedExpirationInfoView(rootView);
        setupRouteUnlockResultDialogs();

        xmlSurfaceBlock = rootView.findViewById(R.id.surface_block);
        asphalt = rootView.findViewById(R.id.asphalt);
        gravel = rootView.findViewById(R.id.gravel);
        forest = rootView.findViewById(R.id.forest);
        singletrack = rootView.findViewById(R.id.singletrack);
        // Each value label is looked up inside its own surface row.
        asphaltValue = asphalt.findViewById(R.id.asphaltValue);
        gravelValue = gravel.findViewById(R.id.gravelValue);
        forestValue = forest.findViewById(R.id.forestValue);
        singletrackValue = singletrack.findViewById(R.id.singletrackvalue);
        xml_travel_type_icon = rootView.findViewById(R.id.travel_type_icon);
        xml_travel_type_icon.setImageResource(Utils.getTravelTypeDrawableId(routeModel.getTravelType()));
        xml_difficulty_block = rootView.findViewById(R.id.difficulty_block);
        xml_difficulty_label = rootView.findViewById(R.id.difficulty_label);

        return rootView;
    }

    private void setupPurchaseButton(View rootView) {
        final Button purchaseButton = rootView.findViewById(R.id.purchase_button);
        // The view model emits true while the route is locked, so the purchase button shows only
        // for locked routes.
        viewModel.goToPurchaseButtonVisibility.observe(getViewLifecycleOwner(), (shouldBeVisible) -> {
            purchaseButton.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
        });

        viewModel.goToPurchaseButtonPriceValue.observe(getViewLifecycleOwner(), (price) -> {
            // The formatted price string is inserted into the button text resource.
            purchaseButton.setText(getString(R.string.route_purchase_button_text, price));
        });

        purchaseButton.setOnClickListener((clickedView) -> viewModel.onGoToPurchaseCartClicked() );

        // The view model emits the route's cart link, which is opened with ACTION_VIEW, typically
        // in a browser.
        viewModel.goToPurchaseCartEvent.observe(getViewLifecycleOwner(), (uri) -> {
            final Intent goToCartIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToCartIntent);
        });
    }

    private void setupUnlockButton(View rootView) {
        final View unlockButton = rootView.findViewById(R.id.unlock_button);
        viewModel.unlockButtonVisibility.observe(getViewLifecycleOwner(), (shouldBeVisible) -> {
            unlockButton.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
        });

        // The click makes the view model create a dialog view model and publish it through
        // unlockCodeInputDialogState, which the observer below shows.
        unlockButton.setOnClickListener((clickedView) -> viewModel.onUnlockClicked() );

        viewModel.unlockCodeInputDialogState.observe(getViewLifecycleOwner(), (dialogVM) -> {
            // With no fragment manager, for example when detached, the dialog is skipped silently.
            if (getFragmentManager() == null)
                return;

            new UnlockCodeInputDialog(dialogVM)
                    .show(getFragmentManager(), "routeUnlockCodeDialog");
        });
    }

    private void setupUnlockedExpirationInfoView(View rootView) {
        final View dateInfoContainer = rootView.findViewById(R.id.unlocked_date_info_container);
        final TextView expirationText = rootView.findViewById(R.id.expirtaion_date_info_text);

        viewModel.unlockExpirationInfo.observe(getViewLifecycleOwner(), (expirationDateInfo) -> {
            // Both visibility and text come from one TextLocalizableState. The text is resolved
            // with the view's context, so resource-based messages get the formatted date filled
            // in.
            dateInfoContainer.setVisibility(expirationDateInfo.isVisible() ? View.VISIBLE : View.GONE);
            expirationText.setText(expirationDateInfo.getText().value(expirationText.getContext()));
        });
    }

    private void setupRouteUnlockResultDialogs() {
        viewModel.routeUnlockSuccessDialogState.observe(getViewLifecycleOwner(), (textState) -> {
            // Only states marked visible open a dialog, and only when the fragment still has a
            // fragment manager.
            if (textState.isVisible() && getFragmentManager() != null) {
                String title = getString(R.string.route_unlocked_success_dialog_title);
                InformationDialogX.newInstance(title, textState.getText().value(getContext()), R.drawable.ic_thumb_up_black_24dp)
                        .show(getFragmentManager(), "routeUnlockSuccessDialog");
            }
        });

        viewModel.routeUnlockErrorDialogState.observe(getViewLifecycleOwner(), (textState) -> {
            if (textState.isVisible() && getFragmentManager() != null) {
                // The error dialog has an empty title and the default icon, and shows the message
                // produced by the unlock attempt.
                InformationDialogX.newWithDefaultIcon("", textState.getText().value(getContext()))
                        .show(getFragmentManager(), "routeUnlockErrorDialog");
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        RouteModel routeModel = viewModel.getRouteDetail();
        if (routeModel == null) {
            return;
        }
        // The carousel and labels need the views bound in onCreateView, which has already run
        // because this method only gets a non-null view.
        loadGalleryGlider(routeModel);
        loadRouteViewData(routeModel);

        ThumbHelper thumbHelper = new ThumbHelper(view);
        thumbHelper.setVotableObject(routeModel);
        // A non-null thumb records the user's vote and shows a toast. The rating is always stored,
        // and the whole model is then saved through the DAO.
        thumbHelper.setCallbackListener((rating, thumb) -> {
            if (thumb != null) {
                routeModel.setUserThumbVote(thumb);
                Toast.makeText(App.getAppContext(), R.string.msg_thumb_vote_saved,
                        Toast.LENGTH_SHORT).show();
            }
            routeModel.setThumbRate(rating);
            rDao.update(routeModel);
        });

        // Both preconditions are built once and swapped by the lock observer, so rating is refused
        // with a reason while the route is locked.
        final RatingPrecondition allowed = allowedToRatePrecondition();
        final RatingPrecondition forbidden = notAllowedToRatePrecondition();

        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), (isLocked) -> {
            thumbHelper.setRatingPrecondition(isLocked ? forbidden : allowed);
        });
        thumbHelper.showThumbElements();
    }

    /**
     * Sets the toolbar title if an activity is attached, then fills each section, hiding a section
     * whose data is missing or not positive.
     */
    private void loadRouteViewData(RouteModel routeModel) {
        Activity activity = getActivity();
        if (activity != null) activity.setTitle(getString(R.string.route_detail_toolbar_title));

        // A difficulty of 0 or less hides the whole difficulty block; otherwise the label gets the
        // model's text and colour resource.
        if (routeModel.getDifficulty() > 0) {
            xml_difficulty_label.setText(routeModel.getDifficultyString());
            xml_difficulty_label.setTextColor(getResources().getColor(
                    routeModel.getDifficultyColor()));
        } else {
            xml_difficulty_block.setVisibility(View.GONE);
        }

        // Each surface row is made visible only when its value is greater than 0. Rows are never
        // hidden here, so their default visibility comes from the layout.
        if (routeModel.isSurfaceInfo()) {
            if (routeModel.getSurface(RouteModel.SURF_ASPHALT) > 0) {
                asphaltValue.setText(getString(R.string.track_surface_asphalt)
                        + ": "
                        + routeModel
                        .getSurfaceStr(RouteModel.SURF_ASPHALT));
                asphalt.setVisibility(View.VISIBLE);
            }
            if (routeModel.getSurface(RouteModel.SURF_GRAVEL) > 0) {
                gravelValue.setText(getString(R.string.track_surface_gravel)
                        + ": "
                        + routeModel
                        .getSurfaceStr(RouteModel.SURF_GRAVEL));
                gravel.setVisibility(View.VISIBLE);
            }
            if (routeModel.getSurface(RouteModel.SURF_FOREST) > 0) {
                forestValue.setText(getString(R.string.track_surface_forest_track)
                        + ": "
                        + routeModel
                        .getSurfaceStr(RouteModel.SURF_FOREST));
                forest.setVisibility(View.VISIBLE);
            }
            if (routeModel.getSurface(RouteModel.SURF_SINGLETRACK) > 0) {
                singletrackValue.setText(getString(R.string.track_surface_singletrack)
                        + ": "
                        + routeModel
                        .getSurfaceStr(RouteModel.SURF_SINGLETRACK));
                singletrack.setVisibility(View.VISIBLE);
            }
        } else {
            xmlSurfaceBlock.setVisibility(View.GONE);
        }

        tour_name.setText(routeModel.getName());

        // Carriage returns, newlines and tabs are removed before HTML parsing; for example
        // "<p>A</p>\n<p>B</p>" becomes "<p>A</p><p>B</p>". LinkMovementMethod makes the parsed
        // links clickable.
        String routeDescription = routeModel.getDescription().replaceAll("([\\r\\n\\t])", "");
        if (!Utils.isEmpty(routeDescription)) {
            tour_description.setText(Utils.fromHtml(routeDescription));
            tour_description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tour_description.setVisibility(View.GONE);
        }

        // Rounding to half is turned on before formatting, and a duration of 0 or less hides the
        // duration block.
        if (routeModel.getDuration() > 0) {
            PrettyTime prettyTime = new PrettyTime();
            prettyTime.setRoundToHalf(true);
            xmlDurationBlock.setVisibility(View.VISIBLE);
            xmlDurationLabel.setText(prettyTime.getDurationString(routeModel.getDuration()));
        } else {
            xmlDurationBlock.setVisibility(View.GONE);
        }
        PrettyDistance prettyDistance = new PrettyDistance();
        // The distance is truncated to an int before formatting, so any fractional part is
        // dropped.
        route_distance.setText(prettyDistance.get(routeModel.getDistance().intValue()));
    }

    /**
     * The page count equals the number of photos, or 1 when the photo list is null, so a route
     * without a photo list shows a single placeholder page. An empty list gives 0 pages.
     */
    private void loadGalleryGlider(RouteModel routeModel) {
        ImageListener imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                if (routeModel.getPhotosMedia() != null) {
                    // The image for each page is loaded into the carousel view, with the no-photo
                    // drawable shown while it loads.
                    String url = routeModel.getPhotosMedia().get(position).getAnyUrl();
                    GlideApp.with(getContext()).load(url).placeholder(R.drawable.no_photo).centerCrop().into(imageView);
                } else
                    Glide.with(getContext().getApplicationContext()).load(R.drawable.no_photo).into(imageView);
            }
        };
        imgScroller.setImageListener(imageListener);
        if (routeModel.getPhotosMedia() != null)
            imgScroller.setPageCount(routeModel.getPhotosMedia().size());
        else
            imgScroller.setPageCount(1);
    }

    /**
     * Puts the id into the arguments under "routeId", but onCreateView takes the route it displays
     * from the view model.
     */
    public static RouteDetailAboutFragment newInstance(int argRouteId) {
        Log.d(TAG, "newInstance(): "+argRouteId);
        Bundle args = new Bundle();
        args.putInt("routeId", argRouteId);
        RouteDetailAboutFragment fragment = new RouteDetailAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Permits rating with an empty reason; used while the route is unlocked.
     */
    private RatingPrecondition allowedToRatePrecondition() {
        return new RatingPrecondition() {
            @Override
            public boolean isAllowedToRate() {
                return true;
            }

            @Override
            public String reasonMessage() {
                return "";
            }
        };
    }

    /**
     * Refuses rating and supplies the localized "no vote on locked route" message; used while the
     * route is locked.
     */
    private RatingPrecondition notAllowedToRatePrecondition() {
        return new RatingPrecondition() {
            //Not allowed
            @Override
            public boolean isAllowedToRate() {
                return false;
            }

            @Override
            public String reasonMessage() {
                return getString(R.string.no_vote_on_locked_route);
            }
        };
    }
}
