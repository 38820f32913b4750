/*
 * Shows the points of interest of one saved trip as cards in a RecyclerView, ordered by their
 * sequence in the trip, and lets the user drag cards to reorder them or delete them. Drag
 * callbacks from an item-touch helper swap entries in the trip's id list while a move is in
 * progress and save the trip once the move ends; isItemMoving exposes that state to callers. The
 * user location given through updateLocation is shared by every card to show each point's
 * distance, and isLocationUpdateNeeded reports whether none has been given yet. Replacing the trip
 * or the location rebinds the whole list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperViewHolder;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Collections;

public class MytripsDetailPoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_NORMAL = 1;
    private static final String TAG = "MytripsDetailPoiListAdapter";


    /**
     * Last known user location; null until updateLocation is called, and while null every card's
     * distance label is cleared.
     */
    private Location location;
    /**
     * Scratch location reused by every bind; its latitude and longitude are overwritten just
     * before each distanceTo call, so no value carries over between cards.
     */
    private Location targetLocation = new Location("Target");
    private Context context;
    private MyTripModelFire trip;
    /**
     * Set by each onItemMove step and cleared only by onMoveEnded, so it stays true for the whole
     * drag.
     */
    private boolean isItemMoving = false;

    public MytripsDetailPoiListAdapter(MyTripModelFire d, Context context) {
        Log.d(TAG, "MytripsDetailPoiListAdapter()");
        this.trip = d;
        this.context = context;
    }

    public void updateLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }

    public void updateData(MyTripModelFire d) {
        this.trip = d;
        this.notifyDataSetChanged();
    }

    public boolean isItemMoving() {
        return isItemMoving;
    }
    public boolean isLocationUpdateNeeded() {
        return this.location == null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every card; viewType is ignored, so the header type constant has no
        // effect here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the trip's poi count are logged and skipped, leaving the holder's
        // previous content. With 3 pois, position 3 gives 3 > 2 and returns early.
        if (position > trip.getPoiCount() - 1) {
            Log.e(TAG, "ERROR: no such position: " + position);
            return;
        }

        // The adapter position is used as the sequence index within the trip.
        PoiModel2 d = trip.getPoiBySequence(position);

        ((ItemViewHolder) holder).bind(d);
    }


    @Override
    public int getItemCount() {
        // A null trip gives an empty list; the count comes from the id list, which is the list
        // onItemMove reorders.
        return trip == null ? 0 : trip.getPoiListIds().size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        isItemMoving = true;
        Log.d(TAG, "onItemMove() from " + fromPosition + " to " + toPosition);

        try {
            // Exchanges the ids at the two indices, e.g. moving 2 to 3 swaps entries 2 and 3, and
            // notifyItemMoved animates it without rebinding. An out-of-range index throws here; it
            // is logged and true is still returned.
            Collections.swap(trip.getPoiListIds(), fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            Log.d(TAG, "error onItemMove" + e.getMessage());
        }

        return true;
    }

    @Override
    public void onMoveEnded() {
        Log.d(TAG, "onMoveEnded()");
        isItemMoving = false;
        // The reordered trip is saved once when the drag finishes, not on every swap step.
        trip.save();
    }


    /**
     * ITEM VIEW HOLDER
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private CardView xmlCard;
        private ImageView xmlPoliFoto;
        private TextView xmlPoiName;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiPositionNr;
        private RelativeLayout xmlPoiPositionMarker;
        private TextView xmlPoiCategory;
        private ImageView xmlDeleteButton;

        private ItemViewHolder(View v) {
            super(v);
            xmlCard = v.findViewById(R.id.card);
            xmlPoliFoto = v.findViewById(R.id.poi_img);
            xmlPoiName = v.findViewById(R.id.poi_name);
            xmlDistanceToUser = v.findViewById(R.id.distance_to_user);
            xmlPoiPositionNr = v.findViewById(R.id.route_poi_position);
            xmlPoiPositionMarker = v.findViewById(R.id.position_marker);
            xmlPoiCategory= v.findViewById(R.id.poi_category);
            xmlDeleteButton = v.findViewById(R.id.delete_icon);

            // Listeners read getAdapterPosition at click time, so they follow the card's current
            // place after moves and deletions.
            v.setOnClickListener((clickedView) -> {
                PoiModel2 d = trip.getPoiList().get(getAdapterPosition());
                Integer poiId = d.getId();
                context.startActivity(PoisnewDetailActivity.newInstance(context, poiId));
            });

            // The layout is shared with other adapters, so the delete icon is made visible here.
            xmlDeleteButton.setVisibility(View.VISIBLE);
            xmlDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the poi at the card's current position and saves the trip; the toast
                    // confirms the change to the user.
                    trip.removePoiByPosition(getAdapterPosition());
                    trip.save();
                    Toast.makeText(context, context.getString(R.string.mytrips_trip_updated), Toast.LENGTH_SHORT).show();
                }
            });

        }

        public void bind(PoiModel2 d) {
            // With no thumbnail the URL is an empty string, and the no_photo placeholder is set
            // for the image.
            final String mediaUrl = d.getThumbMedia() != null ? d.getThumbMedia().getAnyUrl() : "";
            GlideApp.with(context).load(mediaUrl).placeholder(R.drawable.no_photo).into(xmlPoliFoto);

            xmlPoiName.setText(Html.fromHtml(d.getName()));
            // The number in the position marker is the poi's sequence within the trip.
            xmlPoiPositionNr.setText(String.valueOf(d.getSequenceInList()));
            xmlPoiPositionMarker.setVisibility(View.VISIBLE);


            // A coordinate of -1.0 marks a missing position; distance is shown only when a user
            // location exists and both coordinates are present. Otherwise the label is cleared so
            // a recycled card keeps no earlier distance.
            if (location != null && d.getLat() != -1.0 && d.getLon() != -1.0) {
                targetLocation.setLatitude(d.getLat());
                targetLocation.setLongitude(d.getLon());
                xmlDistanceToUser.setText(Utils.formatDistance(location.distanceTo(targetLocation)));
            } else {
                xmlDistanceToUser.setText("");
            }

            // The category name is cut to the length limit from ConstVal so it fits the card.
            xmlPoiCategory.setText(Utils.restrictStringLength(d.getCatName(), ConstVal.poi_card_cat_max_length));
        }


        @Override
        public void onItemSelected() {
            // Grey background marks the card being dragged; onItemClear restores white when the
            // drag ends.
            xmlCard.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            xmlCard.setCardBackgroundColor(Color.WHITE);
        }
    }

}
