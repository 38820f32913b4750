/*
 * Shows a list of routes as cards with photo, name, duration, distance with a travel-type icon,
 * rating and lock or price status. Tapping a card sets that route's id as active in the
 * activity-scoped RoutesViewModel, which other observers of that view model react to. setDataList
 * must run before the RecyclerView asks for the count, since getItemCount reads the list's size;
 * it does not notify the adapter, so callers trigger the refresh themselves. Lock status for each
 * card comes from an UnlockedRoutesRepo built on the application context.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RouteListAdapter";

    private List<RouteModel> dataList;
    private AppCompatImageView xml_time_icon;
    private BaseActivity activity;

    private final RoutesViewModel viewModel;
    private final PrettyTime prettyTime;

    private final UnlockedRoutesRepo unlockedRoutes;

    public RouteListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.viewModel = ViewModelProviders.of(activity).get(RoutesViewModel.class);
        this.prettyTime = new PrettyTime();
        // The time formatter is set to round to half once here, before any card formats a
        // duration.
        this.prettyTime.setRoundToHalf(true);
        // The repo receives the application context rather than the activity.
        unlockedRoutes = new UnlockedRoutesRepo(activity.getApplicationContext());
    }


    /**
     * The list is kept by reference and no change notification is sent; callers must notify the
     * adapter after calling this.
     */
    public void setDataList(List<RouteModel> dataList) {
        this.dataList = dataList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_list_card, parent, false);
        return new ItemViewHolder(v);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RouteModel d = dataList.get(position);
        ((ItemViewHolder) holder).bind(d);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }




    /**
     * ITEM VIEW HOLDER
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private ImageView xml_image;
        private TextView xml_name;
        private LinearLayout xml_distance_block;
        private TextView xml_distance_text;
        private AppCompatImageView xml_travelType_icon;

        private LinearLayout xml_duration_block;
        private TextView xml_duration_label;

        private LinearLayout xml_thumb_block;
        private TextView xml_thumb_label;
        private ImageView xml_thumb_icon;

        private TextView routeUnlockedStatusText;
        private ImageView routeUnlockedStatusIcon;

        private TextView distanceValue;
        private LinearLayout xml_details_block;

        private ItemViewHolder(View v) {
            super(v);
            cardView = v;
            xml_image = v.findViewById(R.id.audio_guide_image);
            xml_name = v.findViewById(R.id.audio_guide_text);

            xml_distance_block = v.findViewById(R.id.distance_block);
            xml_distance_text = v.findViewById(R.id.distance_label);
            xml_travelType_icon = v.findViewById(R.id.travel_type_icon);

            xml_duration_block = v.findViewById(R.id.duration_block);
            xml_duration_label = v.findViewById(R.id.duration_label);

            xml_thumb_block = v.findViewById(R.id.thumb_block);
            xml_thumb_label = v.findViewById(R.id.thumb_label);
            xml_thumb_icon = v.findViewById(R.id.thumb_icon);

            routeUnlockedStatusText = v.findViewById(R.id.routeUnlockedStatusText);
            routeUnlockedStatusIcon = v.findViewById(R.id.routeUnlockedStatusIcon);

            xml_details_block = v.findViewById(R.id.route_details);

            cardView.setOnClickListener((clickedView) -> { //Select the clicked route
                // A click landing while the holder has no adapter position, such as during
                // removal, is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                int id = dataList.get(getAdapterPosition()).getId();
                viewModel.setActiveRouteId(id);
            });
        }


        public void bind(RouteModel d) {
            // Only the first photo is used; a null or empty photo list loads the no_photo
            // drawable, so recycled cards never show a previous route's image.
            if (d.getPhotosMedia() != null && d.getPhotosMedia().size() > 0) {
                Glide.with(activity).load(d.getPhotosMedia().get(0).getAnyUrl()).into(xml_image);
            } else {
                Glide.with(activity).load(R.drawable.no_photo).into(xml_image);
            }

            xml_name.setText(d.getName());

            // Every block sets its visibility explicitly in both branches, so a recycled card
            // never shows another route's values. A duration of zero or less hides the duration
            // block.
            if (d.getDuration() > 0) {
                xml_duration_block.setVisibility(View.VISIBLE);
                xml_duration_label.setText(prettyTime.getDurationString(d.getDuration()));
            } else {
                xml_duration_block.setVisibility(View.GONE);
            }


            // Distance is compared after truncation to int, so a fractional value such as 0.6
            // becomes 0 and hides the block together with its travel-type icon.
            if (d.getDistance().intValue() > 0) {
                xml_distance_block.setVisibility(View.VISIBLE);
                xml_distance_text.setText(Utils.formatDistance(d.getDistance().intValue()));
                xml_travelType_icon.setImageResource(Utils.getTravelTypeDrawableId(d.getTravelType()));
            } else {
                xml_distance_block.setVisibility(View.GONE);
            }


            // A rating of zero hides the block; otherwise the signed number is shown, e.g. 5 with
            // the like icon or -3 with the dislike icon.
            if (d.getThumbRate() == 0) {
                xml_thumb_block.setVisibility(View.GONE);
            } else {
                xml_thumb_block.setVisibility(View.VISIBLE);
                xml_thumb_label.setText(String.valueOf(d.getThumbRate()));
                if (d.getThumbRate() > 0) {
                    xml_thumb_icon.setImageResource(R.drawable.like);
                } else {
                    xml_thumb_icon.setImageResource(R.drawable.dislike);
                }
            }

            setupRouteUnlockedStatus(d);
        }

        /**
         * Three states are checked in order: a route that does not support locking is shown as
         * free, a lockable route already unlocked is shown as unlocked, and any other route shows
         * the locked icon with its price. A locked route with no price gets an empty label so no
         * stale text remains.
         */
        private void setupRouteUnlockedStatus(RouteModel d) {
            if (!unlockedRoutes.isSupportLocking(d)) {
                routeUnlockedStatusIcon.setImageResource(R.drawable.route_free_gift_icon);
                routeUnlockedStatusText.setText(R.string.route_unlock_status_free);
            } else if (unlockedRoutes.isUnlocked(d)) {
                routeUnlockedStatusIcon.setImageResource(R.drawable.route_unlocked_lock_icon);
                routeUnlockedStatusText.setText(R.string.route_unlock_status_unlocked);
            } else {
                routeUnlockedStatusIcon.setImageResource(R.drawable.route_locked_lock_icon_primary_color);

                if (d.price == null) {
                    routeUnlockedStatusText.setText("");
                } else {
                    // The price with its currency symbol is formatted into the localized status
                    // template.
                    final String priceTextTemplate = activity.getString(R.string.route_unlock_status_price, d.price.amountWithCurrencySymbol());
                    routeUnlockedStatusText.setText(priceTextTemplate);
                }
            }
        }
    }

}
