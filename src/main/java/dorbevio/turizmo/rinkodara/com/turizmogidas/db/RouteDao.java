/*
 * Maps rows of the routes table to RouteModel objects and back, while the Dao base class runs the
 * queries and writes using the table, id column and column list given here. Routes also own link
 * rows to points of interest, handled through a RoutesPoiDao. Deleting routes first deletes their
 * link rows, and creating routes first creates them. Reading a route loads its point sequence from
 * that same helper. Columns are read by fixed position, so reads depend on the cursor's column
 * order.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.RouteSchema;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class RouteDao extends Dao <RouteModel> implements RouteSchema {
    private String TAG = RouteDao.class.getSimpleName();

    /**
     * Created once per RouteDao and used for the link rows on delete and create, and to load each
     * route's point sequence on read.
     */
    private RoutesPoiDao rpDao;

    public RouteDao() {
        rpDao = new RoutesPoiDao();
    }

    @Override
    public String getTable() {
        return RouteSchema.TABLE;
    }

    @Override
    public String getIdField() {
        return RouteSchema.COLUMN_ID;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * A limit below 1 becomes null, so 0 or -3 asks for no limit while 5 stays 5. Rows come back
     * in ascending routes_order.
     */
    public List<RouteModel> getOrderedByServer(int limit){
        Integer limitOrNull = limit < 1 ? null : limit;
        return getWhere(null, DbHelper.routes_order + " ASC", limitOrNull);
    }

    /**
     * Link rows are removed route by route before the route rows themselves, so no link rows are
     * left pointing at a deleted route.
     */
    @Override
    public void delete(List<RouteModel> list) {
        Log.d(TAG, "Custom delete");
        for (RouteModel r : list) {
            rpDao.deleteByRouteId(r.getId());
        }
        super.delete(list);
    }

    /**
     * Each route's link list is passed to rpDao before the routes are saved. The returned flag
     * comes from super.create only; the result of rpDao.create is not checked.
     */
    @Override
    public boolean create(List<RouteModel> entities) {
        for(RouteModel route : entities){
            List<RoutesPoiModel> rpmList = route.getRPList();
            rpDao.create(rpmList);
        }

        return super.create(entities);
    }

    /**
     * Reads by fixed index from 0 to 26, so the cursor's columns must arrive in exactly this
     * order. Inserting or reordering a column shifts every later field.
     */
    @Override
    protected RouteModel cursorToEntity(Cursor cursor) {

        RouteModel r = new RouteModel();
        r.routeId = cursor.getInt(0);
        r.name = cursor.getString(1);
        r.shareUrl = cursor.getString(2);
        r.thumbRate = cursor.getInt(3);
        r.distance = cursor.getInt(4);
        r.startLat = cursor.getDouble(5);
        r.startLng = cursor.getDouble(6);
        r.duration = cursor.getInt(7);
        r.travelType = cursor.getString(8);
        r.setSurface(RouteModel.SURF_ASPHALT, cursor.getDouble(9)); // double
        r.setSurface(RouteModel.SURF_GRAVEL, cursor.getDouble(10)); // double
        r.setSurface(RouteModel.SURF_FOREST, cursor.getDouble(11)); // double
        r.setSurface(RouteModel.SURF_SINGLETRACK, cursor.getDouble(12)); // double
        r.description = cursor.getString(13);
        r.downloadDataSize = cursor.getLong(14);
        r.gpxResId = cursor.getInt(15);
        r.audioResId = cursor.getInt(16);
        r.thumbResId = cursor.getInt(17);
        r.setPhotoResIds(Utils.stringToIntgerList(cursor.getString(18)));
        // Any positive value counts as cached, which matches the 1 or 0 that entityToContentValues
        // writes.
        r.isCached = cursor.getInt(19)>0 ? true : false;
        r.userThumbVote = cursor.getInt(20);
        r.difficulty = cursor.getInt(21);
        r.order = cursor.getInt(22);
        // Amount and currency come from two text columns, written by putPriceToContentValues from
        // the price's serialization methods.
        r.price = CurrencyAmount.fromStrings(cursor.getString(23), cursor.getString(24));

        String purchaseLinkString = cursor.getString(25);
        // A null column keeps the link null instead of parsing an empty string.
        r.purchaseCartLink = purchaseLinkString != null ? Uri.parse(purchaseLinkString) : null;
        r.cityId = cursor.getInt(26);
        // Calls rpDao once for every row read, so loading many routes also loads each route's
        // point sequence.
        r.setPoiList(rpDao.getPoiSequence(r.getId()));

        return r;
    }

    @Override
    protected ContentValues entityToContentValues(RouteModel entity) {
        // Keys here are DbHelper column names rather than positions, so the write side does not
        // depend on column order.
        ContentValues cValues = new ContentValues();
        cValues.put(DbHelper.routes_order, entity.getOrder());
        cValues.put(DbHelper.routes_id, entity.routeId);
        cValues.put(DbHelper.routes_is_cached, entity.isCached() ? 1 : 0);
        cValues.put(DbHelper.routes_name, entity.name);
        cValues.put(DbHelper.routes_share_url, entity.shareUrl);
        cValues.put(DbHelper.routes_thumb_rate, entity.thumbRate);
        cValues.put(DbHelper.routes_user_thumb_vote, entity.userThumbVote);
        cValues.put(DbHelper.routes_distance, entity.distance);
        cValues.put(DbHelper.routes_start_lat, entity.startLat);
        cValues.put(DbHelper.routes_start_lng, entity.startLng);
        cValues.put(DbHelper.routes_duration, entity.getDuration());
        cValues.put(DbHelper.routes_travel_type, entity.travelType);
        cValues.put(DbHelper.routes_difficulty, entity.difficulty);
        cValues.put(DbHelper.routes_description, entity.description);
        cValues.put(DbHelper.routes_download_data_size, entity.downloadDataSize);

        cValues.put(DbHelper.routes_surface_asphalt, entity.getSurface(RouteModel.SURF_ASPHALT));
        cValues.put(DbHelper.routes_surface_gravel, entity.getSurface(RouteModel.SURF_GRAVEL));
        cValues.put(DbHelper.routes_surface_forest, entity.getSurface(RouteModel.SURF_FOREST));
        cValues.put(DbHelper.routes_surface_singletrack, entity.getSurface(RouteModel.SURF_SINGLETRACK));

        cValues.put(DbHelper.routes_gpx_res_id, entity.getGpxResId());
        cValues.put(DbHelper.routes_audio_res_id, entity.getAudioResId());
        cValues.put(DbHelper.routes_thumb_res_id, entity.thumbResId);
        // Photo ids are joined into one string, which cursorToEntity splits back with
        // Utils.stringToIntgerList.
        cValues.put(DbHelper.routes_photos_res_ids, Utils.intArrayToString(entity.photosResIds));

        // Price and purchase link are put only when present. If they are null, their columns are
        // left out of the values rather than set to null.
        putPriceToContentValues(entity, cValues);
        putPurchaseLinkToContentValues(entity, cValues);

        cValues.put(DbHelper.routes_city_id, entity.cityId);

        return cValues;
    }

    private void putPurchaseLinkToContentValues(RouteModel entity, ContentValues cValues) {
        if (entity.purchaseCartLink == null) {
            return;
        }

        String link = entity.purchaseCartLink.toString();
        // Stored as the Uri's string form, which cursorToEntity turns back into a Uri with
        // Uri.parse.
        cValues.put(DbHelper.routes_purchase_cart_link, link);
    }

    private void putPriceToContentValues(RouteModel entity, ContentValues cValues) {
        if (entity.price == null) {
            return;
        }

        // Amount and currency are written together, so a stored price always has both columns set.
        String amount = entity.price.amountForSerialization();
        cValues.put(DbHelper.routes_price, amount);

        String currency = entity.price.currencyForSerialization();
        cValues.put(DbHelper.routes_currency_code, currency);
    }
}
