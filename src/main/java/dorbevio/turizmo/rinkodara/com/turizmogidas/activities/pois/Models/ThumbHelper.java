package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

/**
 * Thumb up / thumb down voting on a POI or a route. Works on the views of the included layout
 * view_thumbs (thumb_elements_block, thumb_up_button, thumb_rate_text, thumb_down_button) found in
 * the given root view. The rate is the net sum of votes; a user's vote is 1 or -1 (0 = none yet).
 * A vote changes the rate by the difference to the user's previous vote and is reported to the
 * callback, which stores it.
 */
public class ThumbHelper {
    private static final String TAG = ThumbHelper.class.getSimpleName();

    public static final int VOTE_UP = 1;
    public static final int VOTE_DOWN = -1;
    private static final float ALPHA_SELECTED = 1f;
    private static final float ALPHA_NOT_SELECTED = 0.4f;

    /**
     * @param likes new rate of the object
     * @param vote  the user's new vote (1 or -1), or null when only the rate changed
     */
    public interface ThumbCallback {
        void onThumbRateChanged(int likes, Integer vote);
    }

    private final View block;
    private final ImageView thumbUp;
    private final ImageView thumbDown;
    private final TextView rateText;

    private ThumbCallback callback;
    private RatingPrecondition ratingPrecondition;
    private int rate = 0;
    private int userVote = 0;

    public ThumbHelper(View root) {
        block = root.findViewById(R.id.thumb_elements_block);
        thumbUp = root.findViewById(R.id.thumb_up_button);
        thumbDown = root.findViewById(R.id.thumb_down_button);
        rateText = root.findViewById(R.id.thumb_rate_text);
        if (block == null || thumbUp == null || thumbDown == null || rateText == null) {
            Log.e(TAG, "ThumbHelper(): thumb views (layout view_thumbs) not found in the given view");
            return;
        }
        thumbUp.setOnClickListener(v -> vote(VOTE_UP));
        thumbDown.setOnClickListener(v -> vote(VOTE_DOWN));
    }

    public void setCallbackListener(ThumbCallback callback) {
        this.callback = callback;
    }

    public void setVotableObject(PoiModel2 poi) {
        setRateAndVote(poi.getThumbRate(), poi.getUserThumbVote());
    }

    public void setVotableObject(RouteModel route) {
        setRateAndVote(route.getThumbRate(), route.getUserThumbVote());
    }

    private void setRateAndVote(Integer thumbRate, int vote) {
        rate = thumbRate == null ? 0 : thumbRate;
        userVote = vote;
        updateViews();
    }

    /**
     * Without a precondition rating is always allowed.
     */
    public void setRatingPrecondition(RatingPrecondition ratingPrecondition) {
        this.ratingPrecondition = ratingPrecondition;
    }

    public void showThumbElements() {
        if (block == null) return;
        block.setVisibility(View.VISIBLE);
        thumbDown.setVisibility(FlavorConfig.THUMBS_ALLOW_DISLIKE ? View.VISIBLE : View.GONE);
        updateViews();
    }

    private void vote(int vote) {
        Log.d(TAG, "vote(" + vote + "), previous vote: " + userVote);
        if (ratingPrecondition != null && !ratingPrecondition.isAllowedToRate()) {
            Toast.makeText(block.getContext(), ratingPrecondition.reasonMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Voting the same way again changes nothing.
        if (vote == userVote) return;

        rate = rate - userVote + vote;
        userVote = vote;
        updateViews();
        if (callback != null) {
            callback.onThumbRateChanged(rate, vote);
        }
    }

    private void updateViews() {
        if (block == null) return;
        rateText.setText(String.valueOf(rate));
        thumbUp.setSelected(userVote == VOTE_UP);
        thumbUp.setAlpha(userVote == VOTE_UP ? ALPHA_SELECTED : ALPHA_NOT_SELECTED);
        thumbDown.setSelected(userVote == VOTE_DOWN);
        thumbDown.setAlpha(userVote == VOTE_DOWN ? ALPHA_SELECTED : ALPHA_NOT_SELECTED);
    }
}
