/*
 * Shows POI cards from a list that setPoiList swaps in, filling each card with its thumbnail,
 * distance, name, shortened category, trips icon and lock icon. A tap on a card is passed to
 * PoisViewModel.onPoiClickedInList, which decides between activating the POI and asking for an
 * unlock code. The heart icon opens a trip chooser for a logged-in user and a registration dialog
 * otherwise. updatePoiById redraws a single card.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiListRecyclerAdapter extends RecyclerView.Adapter<PoiListRecyclerAdapter.PoiViewHolder>{
    private static final String TAG = PoiListRecyclerAdapter.class.getSimpleName();
    /**
     * Empty until setPoiList is called; after that it is the list reference passed in, used
     * without a copy.
     */
    private List<PoiModel2> pois = new ArrayList<PoiModel2>();
    private final PrettyDistance pd;

    private Activity  activity;
    private final PoisViewModel viewModel;


    public PoiListRecyclerAdapter(Activity a, PoisViewModel viewModel) {
        Log.d(TAG,"PoiListRecyclerAdapter()");
        activity=a;
        this.viewModel = viewModel;

        pd = new PrettyDistance();
        // Distance texts from pd get their number part wrapped in strong tags.
        pd.setNumberTag("<strong>","</strong>");
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new PoiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, int i) {
        holder.bind(i);
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    public void setPoiList(List<PoiModel2> pois){
        this.pois=pois;
        // Redraws every card, since the new list can differ in any position.
        notifyDataSetChanged();
    }

    /**
     * Linear search that redraws the first card with a matching id; an unknown id changes nothing.
     */
    public void updatePoiById(int poiId) {
        for (int i = 0; i < pois.size(); i++)
            if (pois.get(i).getId() == poiId) {
                notifyItemChanged(i);
                break;
            }
    }


    class  PoiViewHolder extends RecyclerView.ViewHolder{
        private ImageView xmlPoliFoto;
        private TextView xmlPoiName;
        private ImageView xmlAddToTrip;

        private TextView xmlDistanceToUser;
        private TextView xmlPoiCategory;

        private final ImageView poiLockedStatusIcon;



        /**
         * Listeners are set once per holder and look up the POI by position when clicked, because
         * the holder is rebound to other rows.
         */
        PoiViewHolder(View v) {
            super(v);

            xmlPoliFoto =  v.findViewById(R.id.poi_img);
            xmlPoiName =   v.findViewById(R.id.poi_name);
            xmlAddToTrip = v.findViewById(R.id.add_to_fav_icon);

            xmlDistanceToUser =   v.findViewById(R.id.distance_to_user);
            xmlPoiCategory = v.findViewById(R.id.poi_category);

            poiLockedStatusIcon = v.findViewById(R.id.poiLockedStatusIcon);

            v.setOnClickListener((clickedView)->{
                Log.d(TAG, "Paspaustas adapteris: " + getAdapterPosition());
                // getAdapterPosition is -1 while the row is being removed or rebound; a click at
                // that moment is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                PoiModel2 poi = pois.get(getAdapterPosition());

                viewModel.onPoiClickedInList(poi);
            });

            xmlAddToTrip.setOnClickListener( addToMytripListener );
        }
        private void bind(int i){
            Log.d(TAG, "bind()");
            PoiModel2 poi= pois.get(i);

            // A POI without a thumbnail passes an empty string to Glide, with no_photo as the
            // placeholder image.
            String thumbUrl = poi.getThumbMedia() !=null ? poi.getThumbMedia().getAnyUrl() : "";
            GlideApp.with(activity)
                    .load(  thumbUrl )
                    .placeholder(R.drawable.no_photo)
                    .into(xmlPoliFoto);


            // -1 means the distance is not known. The text is then emptied, so a recycled row
            // does not keep the previous POI's distance.
            if (poi.getDistanceToUser(null) != -1)
                xmlDistanceToUser.setText(pd.get(poi.getDistanceToUser()));
            else
                xmlDistanceToUser.setText("");

            // Visibility and icon are set on every bind, so a reused card never keeps the previous
            // POI's state.
            xmlAddToTrip.setVisibility(View.VISIBLE);
            setAddToMytripsIconState(poi.isPoiInMytrips());

            //extracting and fixing issue with &amp;quot; and &amp; in plain text:
            xmlPoiName.setText( Html.fromHtml( poi.getName() ));
            // Category names longer than ConstVal.poi_card_cat_max_length are cut by
            // Utils.restrictStringLength to fit the card.
            xmlPoiCategory.setText( Utils.restrictStringLength(poi.getCatName(), ConstVal.poi_card_cat_max_length) );

            setupLockedStatusIcon(poi);
        }

        /**
         * INVISIBLE rather than GONE keeps the icon's space, so locked and unlocked cards keep the
         * same layout.
         */
        private void setupLockedStatusIcon(PoiModel2 poi) {
            if (viewModel.isPoiLocked(poi)) {
                poiLockedStatusIcon.setImageResource(R.drawable.route_locked_lock_icon_primary_color);
                poiLockedStatusIcon.setVisibility(View.VISIBLE);
            }
            else {
                poiLockedStatusIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Both dialog callbacks are empty, so this adapter does not change the heart icon after
         * the dialog closes.
         */
        private View.OnClickListener addToMytripListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                PoiModel2 poi = pois.get(getAdapterPosition());
                int poi_id    = poi.getId();

                Log.d(TAG, "onHover  POI: " + poi_id );
                // Adding to trips requires a logged-in user, so any other user is sent to the
                // registration dialog.
                if (App.user.isLoggedIn() ) {
                    ChooseTravelDialogFragment.newInstance(poi_id, new ChooseTravelDialogFragment.addToMytripsCallback() {
                        @Override
                        public void addedToSomeTrips() {
                        }
                        @Override
                        public void removedFromAll() {
                        }
                    }).show(activity.getFragmentManager(), "ChooseTravelDialogFragment");
                }else{
                    SocialRegisterDialogFragment srdf = new SocialRegisterDialogFragment();
                    srdf.show(activity.getFragmentManager(), "SocialRegisterDialogFragment");
                }
            }
        };
        /**
         * Shows the remove icon when the POI is already in a trip and the add icon otherwise.
         */
        private void setAddToMytripsIconState(boolean isInTrips){
            Log.d(TAG, "setAddToMytripsIconState(): "+isInTrips);
            if(isInTrips){
                //user has trips
                xmlAddToTrip.setImageResource(R.drawable.heartminus_obj);
            }else{
                //add to corresponding trip
                xmlAddToTrip.setImageResource(R.drawable.heart_add_obj);
            }
        }
    }
}
