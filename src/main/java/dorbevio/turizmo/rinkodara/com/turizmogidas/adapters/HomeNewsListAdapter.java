/*
 * Fills one home_news_item row per NewsModel with photo, name and publish date, in list order. A
 * tap starts NewsDetailActivity through its getInstance with only the item's id. The list and
 * activity are stored as given, and a null list counts as zero items.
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

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsDetailActivity;

import java.util.List;

/**
 * News rows: image, name and publish date. A tap opens the item in NewsDetailActivity.
 */
public class HomeNewsListAdapter extends RecyclerView.Adapter<HomeNewsListAdapter.NewsViewHolder> {
    private static final String TAG = HomeNewsListAdapter.class.getSimpleName();

    private Activity activity;
    private List<NewsModel> dataList;

    public HomeNewsListAdapter(Activity activity, List<NewsModel> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_news_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        NewsModel news = dataList.get(position);

        // With no placeholder set, a failed load leaves the view without a picture, and a recycled
        // view's earlier request is replaced.
        Glide.with(activity).load(news.getPhoto()).into(holder.image);
        holder.name.setText(news.getName());
        // The publish date is shown as the model returns it.
        holder.date.setText(news.getPublishDate());
        // The listener is reset on every bind with this row's item captured, so a recycled row
        // always opens the news it currently shows.
        holder.itemView.setOnClickListener(v ->
                activity.startActivity(NewsDetailActivity.getInstance(activity, news.getId())));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never indexes into it.
        return dataList == null ? 0 : dataList.size();
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView date;

        NewsViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.news_img);
            name = v.findViewById(R.id.news_name);
            date = v.findViewById(R.id.news_date);
        }
    }
}
