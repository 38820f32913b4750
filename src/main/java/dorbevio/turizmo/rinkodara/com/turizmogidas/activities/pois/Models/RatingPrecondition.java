package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

/**
 * Decides whether the user may vote with ThumbHelper, and why not when refused.
 */
public interface RatingPrecondition {
    boolean isAllowedToRate();

    /**
     * Shown to the user when rating is refused.
     */
    String reasonMessage();
}
