/*
 * Binds each MediaModel to a center-cropped tile loaded with Glide from getAnyUrl, with no_photo
 * as placeholder and error image. The isPhoto flag, fixed when the adapter is built, covers the
 * whole list. It hides or shows the play icon and picks the MIME type of the viewer intent. A tap
 * opens getExternalUrl, and a null list counts as zero items.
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
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

/**
 * Horizontal photo or video gallery of a POI. A tap opens the item's URL in a viewer app.
 */
public class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<GalleryRecyclerViewAdapter.GalleryViewHolder> {
    private static final String TAG = GalleryRecyclerViewAdapter.class.getSimpleName();

    private final List<MediaModel> mediaList;
    private final Activity activity;
    /**
     * Holds for every item, so one adapter cannot mix photos and videos.
     */
    private final boolean isPhoto;

    /**
     * @param isPhoto true for photos, false for videos
     */
    public GalleryRecyclerViewAdapter(List<MediaModel> mediaList, Activity activity, boolean isPhoto) {
        this.mediaList = mediaList;
        this.activity = activity;
        this.isPhoto = isPhoto;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        // Each element must be non-null, since getAnyUrl and the click handler use it directly.
        MediaModel media = mediaList.get(position);
        // Videos get the placeholder as their picture when no frame can be decoded from the URL.
        GlideApp.with(activity)
                .load(media.getAnyUrl())
                .placeholder(R.drawable.no_photo)
                .error(R.drawable.no_photo)
                .centerCrop()
                .into(holder.image);
        // Set on every bind because holders are recycled; GONE also removes the icon from the
        // layout for photos.
        holder.playIcon.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> openMedia(media));
    }

    private void openMedia(MediaModel media) {
        // The link read here can differ from the URL the tile's picture was loaded from.
        String url = media.getExternalUrl();
        Log.d(TAG, "openMedia(): " + url);
        // Without a link the tap ends after the log line.
        if (Utils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), isPhoto ? "image/*" : "video/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No matching app makes startActivity throw; catching it keeps the gallery running.
            Log.e(TAG, "No app to open " + url);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so binding never indexes into it.
        return mediaList == null ? 0 : mediaList.size();
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView playIcon;

        GalleryViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.gallery_image);
            playIcon = v.findViewById(R.id.gallery_play_icon);
        }
    }
}
