/*
 * Lists the points of interest of one route as cards showing sequence number, thumbnail, name,
 * category and distance to the user. Tapping a card posts that point's id to the activity-scoped
 * RoutesViewModel as the active route poi, so the activity's other observers of that view model
 * can react. The heart icon opens a dialog for adding the point to the user's trips, or a sign-in
 * dialog when no user is logged in, and the dialog callback updates both the point's flag and the
 * icon. The poi list is taken from the route in the constructor and no method replaces it later.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

import java.util.List;

public class RouteDetailPoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RouteDetailPoiListAdapter";

    private BaseActivity activity;
    private List<PoiModel2> poiList;
    /**
     * Distance formatter set up in the constructor to wrap the number part in strong tags.
     */
    private final PrettyDistance prettyDist;

    private RouteModel routeModel;

    public RouteDetailPoiListAdapter(RouteModel routeModel, BaseActivity activity) {
        this.routeModel = routeModel;
        this.poiList = routeModel.getPoiList();
        this.activity = activity;
        this.prettyDist = new PrettyDistance();
        this.prettyDist.setNumberTag("<strong>", "</strong>");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes poiList directly, with no bounds guard.
        PoiModel2 dataObj = poiList.get(position);
        ((ItemViewHolder) holder).bind(dataObj);
    }



    @Override
    public int getItemCount() {
        return poiList.size();
    }


    /**
     * ITEM VIEW HOLDER
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView xmlPoiImg;
        private TextView xmlPoiName;
        private TextView xmlPoiPositionNr;
        private RelativeLayout xmlPoiPositionMarker;
        private ImageView xmlAddToTrip;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiCategory;

        private ItemViewHolder(View v) {
            super(v);
            xmlPoiImg = v.findViewById(R.id.poi_img);
            xmlPoiName = v.findViewById(R.id.poi_name);
            xmlPoiPositionNr = v.findViewById(R.id.route_poi_position);
            xmlPoiPositionMarker = v.findViewById(R.id.position_marker);
            xmlAddToTrip = v.findViewById(R.id.add_to_fav_icon);
            xmlDistanceToUser = v.findViewById(R.id.distance_to_user);
            xmlPoiCategory = v.findViewById(R.id.poi_category);

            // Instance field initializers run after super(v) and before the rest of the
            // constructor, so addToMytripListener already exists when it is attached here.
            xmlAddToTrip.setOnClickListener(addToMytripListener);

            v.setOnClickListener((clickedView) -> {
                Integer poiId = poiList.get(getAdapterPosition()).getId();
                // ViewModelProviders.of(activity) returns the view model scoped to the activity,
                // so the id reaches every component sharing that instance.
                ViewModelProviders.of(activity).get(RoutesViewModel.class).setActiveRoutePoiId(poiId);
            });
        }


        /**
         * One listener per holder; it reads the poi at the card's current adapter position each
         * time it fires.
         */
        private View.OnClickListener addToMytripListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PoiModel2 poi = poiList.get(getAdapterPosition());
                final int poiId = poi.getId();

                Log.d(TAG, "onHover  POI: " + poiId);

                // Without a logged-in user only the sign-in dialog is shown and nothing else
                // happens.
                if (!App.user.isLoggedIn()) {
                    //NOT LOGGED IN
                    SocialRegisterDialogFragment dialog = new SocialRegisterDialogFragment();
                    dialog.show(activity.getFragmentManager(), "SocialRegisterDialogFragment");
                    return;
                }
                Log.d(TAG, "onOptionsItemSelected -> adding to favorites. SKAITAU KELIONES");

                // The callback runs after the dialog changes the point's trip membership: added to
                // any trip switches to the remove icon, removed from all switches back to the add
                // icon.
                ChooseTravelDialogFragment.newInstance(poiId, new ChooseTravelDialogFragment.addToMytripsCallback() {
                    @Override
                    public void addedToSomeTrips() {
                        Log.d(TAG, "addedToSomeTrips()");
                        // The POI model's flag is updated with the icon, so a later rebind keeps it.
                        poi.setIsUserInTrips(true);
                        setAddToMytripsIconState(true);
                    }
                    @Override
                    public void removedFromAll() {
                        Log.d(TAG, "removedFromAll()");
                        poi.setIsUserInTrips(false);
                        setAddToMytripsIconState(false);
                    }
                }).show(activity.getFragmentManager(), "ChooseTravelDialogFragment");
            }
        };

        /**
         * The heart-minus icon marks a point already in some trip; the heart-add icon marks one
         * that is not.
         */
        private void setAddToMytripsIconState(boolean isPoiInMytrips) {
            if (isPoiInMytrips) {
                xmlAddToTrip.setImageResource(R.drawable.heartminus_obj);
            } else {
                xmlAddToTrip.setImageResource(R.drawable.heart_add_obj);
            }
        }


        private void bind(PoiModel2 dataObj) {
            Log.d(TAG, "Bind() poiId: " + dataObj.getId());

            xmlPoiPositionMarker.setVisibility(View.VISIBLE);
            xmlPoiPositionNr.setText(String.valueOf(dataObj.getSequenceInList()));

            // A point without a thumbnail loads the no_photo drawable, so a recycled card never
            // keeps another point's image.
            if (dataObj.getThumbMedia() != null) {
                Glide.with(activity).load(dataObj.getThumbMedia().getAnyUrl()).into(xmlPoiImg);
            } else {
                Glide.with(activity).load(R.drawable.no_photo).into(xmlPoiImg);
            }

            xmlPoiName.setText(Html.fromHtml(dataObj.getName()));


            xmlAddToTrip.setVisibility(View.VISIBLE);
            // The icon follows the point's stored flag on every bind, so the state set by the
            // dialog callback survives recycling.
            setAddToMytripsIconState(dataObj.isPoiInMytrips());

            // A distance of -1 means unknown, and the label is then cleared. Otherwise the
            // distance is truncated to an int before formatting, e.g. 1234.7 becomes 1234.
            if (dataObj.getDistanceToUser(null) != -1) {
                xmlDistanceToUser.setText(prettyDist.get(dataObj.getDistanceToUser().intValue()));
            } else {
                xmlDistanceToUser.setText("");
            }

            xmlPoiCategory.setText(dataObj.getCatName());
        }
    }


}
