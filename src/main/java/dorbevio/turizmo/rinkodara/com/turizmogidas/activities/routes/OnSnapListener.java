package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports the item a snapping list (PagerSnapHelper) settled on after the user scrolled it. The
 * position is reported when scrolling stops and only when it differs from the item shown when the
 * drag began.
 */
public class OnSnapListener extends RecyclerView.OnScrollListener {
    private static final String TAG = OnSnapListener.class.getSimpleName();

    public interface OnSnapPositionListener {
        void onSnap(int position);
    }

    private final LinearLayoutManager layoutManager;
    private final OnSnapPositionListener listener;
    private int positionAtDragStart = RecyclerView.NO_POSITION;

    public OnSnapListener(LinearLayoutManager layoutManager, OnSnapPositionListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            positionAtDragStart = layoutManager.findFirstCompletelyVisibleItemPosition();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION && position != positionAtDragStart) {
                positionAtDragStart = position;
                listener.onSnap(position);
            }
        }
    }
}
