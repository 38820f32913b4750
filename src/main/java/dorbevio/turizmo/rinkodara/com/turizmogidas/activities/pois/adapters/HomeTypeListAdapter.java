/*
 * Binds each TypeModel in the given list to one home_type_item row: the title comes from
 * TypeModel.getTypeTitle and every row gets the same home_type_icon drawable. A tap passes the
 * row's type string to PoisnewActivity.newInstanceByMainCat and starts that activity from the held
 * activity. The adapter never changes its list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;

import java.util.List;

/**
 * The home screen's list of main POI types. A tap opens the POI list of that type.
 */
public class HomeTypeListAdapter extends RecyclerView.Adapter<HomeTypeListAdapter.TypeViewHolder> {
    private static final String TAG = HomeTypeListAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied, so changes the caller makes appear only after it notifies the
     * adapter.
     */
    private final List<TypeModel> dataList;
    /**
     * Serves both as the Context for titles and as the starter of the POI list screen.
     */
    private final Activity activity;

    public HomeTypeListAdapter(List<TypeModel> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout parameters apply while
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_type_item, parent, false);
        return new TypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        TypeModel typeModel = dataList.get(position);
        // A null type gets the "all" title, and an unknown type string is shown raw.
        holder.title.setText(TypeModel.getTypeTitle(activity, typeModel.getType()));
        holder.icon.setImageResource(R.drawable.home_type_icon);
        // The listener is set again on each bind with this position's model captured, so a
        // recycled row opens the type it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Log.d(TAG, "type clicked: " + typeModel.getType());
            activity.startActivity(PoisnewActivity.newInstanceByMainCat(activity, typeModel.getType()));
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class TypeViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        TypeViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.home_type_icon);
            title = v.findViewById(R.id.home_type_title);
        }
    }
}
