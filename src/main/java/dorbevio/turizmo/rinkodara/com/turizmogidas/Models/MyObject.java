package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.List;

/**
 * Base of every model stored through a Dao: the Dao reads the row id from getId(), and deletes the
 * media a model owns (getBelongingMedia) together with its row.
 */
public abstract class MyObject {

    public abstract int getId();

    /**
     * Media rows owned by this object alone, deleted together with it.
     */
    public abstract List<MediaModel> getBelongingMedia();

    /**
     * Every media item this object shows, including media of the objects it refers to.
     */
    public abstract List<MediaModel> getAllMedia();
}
