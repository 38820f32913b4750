/*
 * Fills one home_event_item card per EventModel with the event's image, name, start date text and
 * place name. Cards have no click handling here, so they only display. The list and activity are
 * kept as given and not reassigned, and a null list counts as zero items.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.List;

/**
 * Event cards: image, name, start date and place. Used by the home events block and by
 * EventListActivity.
 */
public class HomeEventListAdapter extends RecyclerView.Adapter<HomeEventListAdapter.EventViewHolder> {
    private static final String TAG = HomeEventListAdapter.class.getSimpleName();

    private Activity activity;
    private List<EventModel> dataList;

    public HomeEventListAdapter(Activity activity, List<EventModel> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_event_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        EventModel event = dataList.get(position);

        // No placeholder or error drawable is set, and loading into a recycled ImageView replaces
        // that view's earlier Glide request.
        Glide.with(activity).load(event.getImageUrl()).into(holder.image);
        holder.name.setText(event.getName());
        // The start date goes to the card as the model's own string, with no formatting here.
        holder.date.setText(event.getStartDate());
        // Writing empty text rather than skipping keeps a recycled card from showing the previous
        // event's place.
        holder.place.setText(event.getPlaceModel() != null ? event.getPlaceModel().getName() : "");
    }

    @Override
    public int getItemCount() {
        // Null counts as empty, so binding is never called on a missing list.
        return dataList == null ? 0 : dataList.size();
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView date;
        private TextView place;

        EventViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.event_img);
            name = v.findViewById(R.id.event_name);
            date = v.findViewById(R.id.event_date);
            place = v.findViewById(R.id.event_place);
        }
    }
}
