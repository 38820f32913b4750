/*
 * Shows a list of points of interest as cards in a RecyclerView, each with a title, category,
 * thumbnail and distance to the user, and opens PoisnewDetailActivity when a card is tapped. The
 * adapter keeps the list it is given by reference. setData swaps in a new list and redraws every
 * row, while setRouteDisplay only affects rows bound after it is called. getPos and getPoiByPos
 * let callers convert between a point's id and its row position.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoisAdapter  extends RecyclerView.Adapter<PoisAdapter.MyViewHolder> {
    private final static String TAG = PoisAdapter.class.getSimpleName();

    /**
     * Puts every distance number between strong tags, as set up in the constructor.
     */
    PrettyDistance prettyDist;

    private List<PoiModel2> mPois;
    private final RoutesViewModel viewModel;
    private final BaseActivity mActivity;
    /**
     * When true, titles carry the point's sequence number in the route.
     */
    private boolean isRouteDisplay = false;

    public void setRouteDisplay(boolean routeDisplay) {
        isRouteDisplay = routeDisplay;
    }

    /**
     * Scans in list order and returns the index of the first point with this id, or 0 when none
     * matches, so a missing id looks the same as the first row.
     */
    public int getPos(int id) {
        for (PoiModel2 poi : mPois) {
            if (poi.getId() == id) {
                return mPois.indexOf(poi);
            }
        }
        return 0;
    }

    /**
     * An index outside the list prints a stack trace and gives null instead of throwing.
     */
    public PoiModel2 getPoiByPos(int pos) {
        try {
            return mPois.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PoisAdapter(BaseActivity act, List<PoiModel2> pois) {
        Log.d(TAG, "PoisAdapter()");
        // A null list becomes an empty one, so getItemCount returns 0 rather than failing.
        mPois = pois == null ? new ArrayList<>() : pois;
        mActivity = act;

        prettyDist = new PrettyDistance();
        prettyDist.setNumberTag("<strong>", "</strong>");

        // The view model is scoped to the activity, so this is the same RoutesViewModel instance
        // the activity and its fragments get.
        viewModel = ViewModelProviders.of(act).get(RoutesViewModel.class);
    }

    /**
     * Redraws all rows because no finer change notification is given.
     */
    public void setData(List<PoiModel2> pois) {
        mPois = pois;

        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "MyViewHolder.onCreateViewHolder()");
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.map_recycler_poi, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder. position: " + position);

        PoiModel2 poi = mPois.get(position);

        // The close icon is hidden on every row of this list.
        holder.closeIcon.setVisibility(View.GONE);
        // For example, sequence 3 and name "Castle" give "3. Castle" in route display and just
        // "Castle" otherwise.
        String title = isRouteDisplay ? poi.getSequenceInList() + ". " + poi.getName() : poi.getName();
        holder.name.setText(title);
        holder.cat.setText(poi.getCatNameForCard());
        // With no thumbnail the URL stays empty and Glide shows the no_photo placeholder.
        String photoUrl = "";
        if (poi.getThumbMedia() != null) {
            photoUrl = poi.getThumbMedia().getAnyUrl();
        }
        GlideApp.with(Utils.getContext())
                .load(photoUrl)
                .placeholder(R.drawable.no_photo)
                .into(holder.photo);
        // A distance of 0 or less is treated as unknown and hides the view; a known one shows it
        // again on a recycled holder.
        if (poi.getDistanceToUser().intValue() > 0) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(prettyDist.get(poi.getDistanceToUser().intValue()));
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        // The listener captures the point bound here, so a recycled holder gets a fresh listener
        // for its new point on each bind.
        holder.cardContainer.setOnClickListener(v -> {
            Log.d(TAG, "onBottomCardClick()");

            Intent intent = new Intent(Utils.getContext(), PoisnewDetailActivity.class);
            intent.putExtra("poiId", Integer.valueOf(poi.getId()));
            // Marks the detail screen as opened from the map list.
            intent.putExtra("mapCall", true);
            mActivity.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return mPois.size();
    }

    /**
     * Looks up the card's views once by id from map_recycler_poi so binding does not search the
     * layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView cat;
        public TextView distance;
        public AppCompatImageView photo;
        private View cardContainer;
        private View closeIcon;

        public MyViewHolder(View view) {
            super(view);

            Log.d(TAG, "MyViewHolder()");

            cardContainer = view.findViewById(R.id.cardContainer);
            name = view.findViewById(R.id.poi_name);
            cat = view.findViewById(R.id.poi_catebory);
            distance = view.findViewById(R.id.distance_to_user);
            photo = view.findViewById(R.id.poi_img);
            closeIcon = view.findViewById(R.id.close_icon);
        }
    }

}
