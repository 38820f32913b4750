package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

/**
 * A DAO used in a way it does not allow.
 */
public class DaoException extends Exception {

    public DaoException(String message) {
        super(message);
    }
}
