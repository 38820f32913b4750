package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

/**
 * App-wide constants.
 */
public class ConstVal {

    /**
     * Longest category name shown on a POI card; longer names are cut with "..".
     */
    public static int poi_card_cat_max_length = 22;
}
