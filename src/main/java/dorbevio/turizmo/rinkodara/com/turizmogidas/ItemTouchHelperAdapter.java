package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * An adapter whose rows can be dragged into a new order through an ItemTouchHelper.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row passed over another one.
     *
     * @return true when the row moved
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The dragged row was dropped.
     */
    void onMoveEnded();
}
