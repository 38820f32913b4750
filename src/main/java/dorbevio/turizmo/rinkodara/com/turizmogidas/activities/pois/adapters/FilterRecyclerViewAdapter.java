/*
 * Shows the category checkboxes for the filter, with a header row at position 0 and one row per
 * category after it. The categories are read once in the constructor, using the filter type
 * current at that moment. Tapping a row flips its checkbox and passes the category id and new
 * state to the filter, whose callback in PoisViewModel rebuilds the filtered POI and category
 * lists; bind reads each checked state back from the filter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.List;

public class FilterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = FilterRecyclerViewAdapter.class.getSimpleName();
    /**
     * Fixed at construction, so a later change of filter type does not reload this list.
     */
    private final List<CategoryModel> cats;

    /**
     * View type codes; onCreateViewHolder gives every type other than TYPE_HEADER an item holder.
     */
    private final int NORMAL = 1;
    private final int TYPE_HEADER = 2;

    private PoisViewModel viewModel;
    private Context activity;


    public FilterRecyclerViewAdapter(Activity a, PoisViewModel viewModel) {
        super();
        Log.d(TAG,"FilterRecyclerViewAdapter() constructor");
        this.activity=a;
        this.viewModel=viewModel;

        CategoryDao catDb = new CategoryDao();
        cats = catDb.getByType(this.viewModel.getFilter().getFilterType());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_HEADER:
                View header = LayoutInflater.from(activity).inflate(R.layout.filter_type_header, parent, false);
                return new TypeHeader(header);
            default:
                View view = LayoutInflater.from(activity).inflate(R.layout.filter_type_item, parent, false);
                return new ItemViewHolder(view);
        }
    }

    /**
     * Header rows have nothing to bind, so only NORMAL rows are filled in.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
        switch (h.getItemViewType()){
            case NORMAL:
                ((ItemViewHolder) h).bind( getItem(i) );
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: with 3 categories the count is 4, and positions 1 to 3 map
        // to cats 0 to 2 through getItem.
        return cats.size()+1;
    }
    // position 0 is the header, so categories start at 1
    private CategoryModel getItem(int i){
        return cats.get(i-1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }else{
            return NORMAL;
        }
    }

    private class TypeHeader extends RecyclerView.ViewHolder {
        TypeHeader(View v) {
            super(v);
            Log.d(TAG,"TypeHeader()");
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout category_block;
        private CheckBox checkBox;
        private TextView category_name;

        private ItemViewHolder(View rootView) {
            super(rootView);

            category_block = rootView.findViewById(R.id.category_block);
            checkBox = rootView.findViewById(R.id.checkBox);
            category_name = rootView.findViewById(R.id.category_name);

            // The whole block is clickable, not only the checkbox, and the position is read at
            // click time because holders are reused.
            category_block.setOnClickListener((v) -> {
                // getAdapterPosition can be NO_POSITION (-1) during layout changes, which would
                // make getItem read index -2; such a tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The new state comes from the visible checkbox, so the row and the filter receive
                // the same value.
                boolean isChecked = !checkBox.isChecked();
                checkBox.setChecked(isChecked);
                CategoryModel cat = getItem(getAdapterPosition());
                viewModel.getFilter().setCat(cat.getId(), isChecked);
            });
        }
        private void bind(CategoryModel category){
            Log.d(TAG, "bind() "+category.getId()+": "+category.getName());
            category_name.setText( category.getName() );
            // The checkbox is taken from the filter on every bind, so a reused row never keeps the
            // state of another category.
            checkBox.setChecked( viewModel.getFilter().doesCatApplyFilter(category.getId()) );
        }

    }
}
