/*
 * Shows one center-cropped tile per ARContentModel, loading the content's media with Glide and
 * showing the no_photo drawable while loading and on failure. A tap sends the media's external URL
 * to an ACTION_VIEW intent. The picture comes from getAnyUrl and the link from getExternalUrl, so
 * what a tile shows and what it opens are read separately. A null content list counts as zero
 * items.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.ARContentModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

/**
 * Horizontal gallery of a POI's AR content. Each tile shows the content's media; a tap opens that
 * media's URL in a viewer app.
 */
public class ARGalleryRecyclerViewAdapter extends RecyclerView.Adapter<ARGalleryRecyclerViewAdapter.ARViewHolder> {
    private static final String TAG = ARGalleryRecyclerViewAdapter.class.getSimpleName();

    private final List<ARContentModel> contentList;
    private final Activity activity;

    public ARGalleryRecyclerViewAdapter(List<ARContentModel> contentList, Activity activity) {
        this.contentList = contentList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ARViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new ARViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ARViewHolder holder, int position) {
        MediaModel media = contentList.get(position).getMedia();
        // Content without media gives Glide a null model, so the tile falls back to the no_photo
        // drawable set below.
        String url = media == null ? null : media.getAnyUrl();
        // Glide.with(activity) ties the load to the activity's lifecycle, and a new load into a
        // recycled ImageView replaces that view's earlier request.
        GlideApp.with(activity)
                .load(url)
                .placeholder(R.drawable.no_photo)
                .error(R.drawable.no_photo)
                .centerCrop()
                .into(holder.image);
        // The captured media may be null; openContent then finds no URL and does nothing.
        holder.itemView.setOnClickListener(v -> openContent(media));
    }

    private void openContent(MediaModel media) {
        String url = media == null ? null : media.getExternalUrl();
        Log.d(TAG, "openContent(): " + url);
        // An empty or missing link makes the tap a no-op.
        if (Utils.isEmpty(url)) return;
        try {
            // Only a data URI is given, with no MIME type, so the system picks an app by the URI
            // alone.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // startActivity throws when no app can handle the URI; catching it keeps the tap from
            // crashing the screen and leaves only a log line.
            Log.e(TAG, "No app to open " + url);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so onBindViewHolder is never reached and its unguarded get
        // is never called.
        return contentList == null ? 0 : contentList.size();
    }

    static class ARViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ARViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.gallery_image);
        }
    }
}
