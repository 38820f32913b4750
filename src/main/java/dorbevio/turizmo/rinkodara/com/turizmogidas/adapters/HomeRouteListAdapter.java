/*
 * Shows routes as cards with each route's name and first photo, and opens RoutesnewActivity for
 * the card that is tapped. The caller builds the adapter with an activity, which acts as Glide's
 * lifecycle owner and as the context that starts the detail screen, then supplies routes through
 * setDataList.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;

import java.util.List;

/**
 * Route cards of the home screen (photo and name). A tap opens that route's detail.
 */
public class HomeRouteListAdapter extends RecyclerView.Adapter<HomeRouteListAdapter.RouteViewHolder> {
    private static final String TAG = HomeRouteListAdapter.class.getSimpleName();

    private final Activity activity;
    /**
     * Null until setDataList is first called; getItemCount reports zero for null, so
     * onBindViewHolder is never reached without a list. The caller's list is kept as given, not
     * copied.
     */
    private List<RouteModel> dataList;

    public HomeRouteListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setDataList(List<RouteModel> dataList) {
        this.dataList = dataList;
        // Every visible card is rebound, because the adapter keeps no earlier list to compare
        // against.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_route_item, parent, false);
        return new RouteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteViewHolder holder, int position) {
        RouteModel route = dataList.get(position);
        // The name goes straight from the model; a null name leaves the text view empty.
        holder.name.setText(route.getName());
        // The first photo is the card's picture; routes without photos get the placeholder.
        String photoUrl = null;
        if (route.getPhotosMedia() != null && route.getPhotosMedia().size() > 0) {
            photoUrl = route.getPhotosMedia().get(0).getAnyUrl();
        }
        GlideApp.with(activity)
                .load(photoUrl)
                .placeholder(R.drawable.no_photo)
                .error(R.drawable.no_photo)
                .centerCrop()
                .into(holder.image);
        // The lambda captures the route bound at this position, so a tap opens that route;
        // "routeClick" and -1 are passed to RoutesnewActivity.newInstance unchanged.
        holder.itemView.setOnClickListener(v -> {
            Log.d(TAG, "route clicked: " + route.getId());
            activity.startActivity(RoutesnewActivity.newInstance(activity, "routeClick", route.getId(), -1));
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Looks up both views once per inflated card, so rebinding a recycled card does no further
     * findViewById calls.
     */
    static class RouteViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        RouteViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.home_route_image);
            name = v.findViewById(R.id.home_route_name);
        }
    }
}
