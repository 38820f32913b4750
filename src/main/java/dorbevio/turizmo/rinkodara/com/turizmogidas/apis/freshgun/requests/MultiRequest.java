/*
 * The caller sets the language, data timestamp and save flag, registers function names, then calls
 * executeMultiRequest. It sends each registered function, in order, as a new BaseRequest carrying
 * the same lang and updated variables. Each answer is sorted into counters: up_to_date answers and
 * ok answers with save off touch no database rows; ok answers with save on go through save(),
 * which deserializes the data for that function and replaces its tables; failures become
 * lastError. A failure never stops the loop, so later functions still run and only the last error
 * reaches the callback. Settings and the function list stay in the instance, so a second
 * executeMultiRequest call repeats the same functions.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PoiResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.RouteResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.GameTaskResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs several API functions one after another with the same language and data timestamp (see
 * BaseRequest for the protocol) and, with save on, writes each function's new data to the
 * database, replacing that function's old rows:
 * <ul>
 * <li>get_general_data: cities, POI categories, games and their tasks;</li>
 * <li>get_route_list: routes with their POI sequences (RouteResponse.saveRouteList);</li>
 * <li>get_poi_list: POIs with their media and AR content (PoiResponse.savePoiList).</li>
 * </ul>
 * executeMultiRequest blocks until every function has answered, so it must run off the main
 * thread; the callback runs on the same thread at the end.
 * <p>
 * General data JSON: {"cities":[{"city_id","name","photo_url"}],
 * "poi_categories":[{"cat_id","name","icon_name","thumb_url","cat_type"}],
 * "games":[{"game_id","city_id","name","description","travel_type","start_lat","start_lng",
 * "order_nr","photo_url","data_size","difficulty","duration","distance","tasks":[GameTaskResponse]}]}
 */
public class MultiRequest {
    private static final String TAG = MultiRequest.class.getSimpleName();

    private final Gson gson = new Gson();
    private final List<String> functions = new ArrayList<>();
    /**
     * Sent as "lang"; null leaves the variable out, because addQueryVar removes a key whose value
     * is null.
     */
    private String langCode;
    /**
     * Sent as "updated"; the default 0 asks the server for all data.
     */
    private Long updatedTimestamp = 0L;
    /**
     * Off by default: ok answers are then counted as skipped and their data is dropped.
     */
    private boolean executeSave = false;

    /**
     * Called once all functions have answered.
     * resTotal: functions run; resOk: answered "ok" (and saved, with save on) or "up_to_date";
     * resUpdated: new data saved; resUpToDate: answered "up_to_date"; resSkipped: new data not
     * saved because save is off; lastError: the last failure, null when none.
     */
    public interface onMultiRequestFinished {
        void onFinished(int resTotal, int resOk, int resUpdated, int resUpToDate, int resSkipped, ErrorModel lastError);
    }

    public void setRequestLangCode(String langCode) {
        this.langCode = langCode;
    }

    /**
     * @param timestamp the app's data timestamp in seconds; null or 0 asks for all data
     */
    public void setRequestUpdatedTimestamp(Long timestamp) {
        // A null timestamp becomes 0, so the request never sends the text "null".
        this.updatedTimestamp = timestamp == null ? 0L : timestamp;
    }

    public void setExecuteSave(boolean executeSave) {
        this.executeSave = executeSave;
    }

    /**
     * No duplicate check: a function registered twice is called twice and counted twice in
     * resTotal. Calls follow registration order.
     */
    public void registerRequest(String function) {
        functions.add(function);
    }

    public void executeMultiRequest(onMultiRequestFinished callback) {
        Log.d(TAG, "executeMultiRequest() functions=" + functions + ", lang=" + langCode
                + ", updated=" + updatedTimestamp + ", save=" + executeSave);
        // Each resOk increment is paired with exactly one of resUpdated, resUpToDate or
        // resSkipped, and failures increment none of them. So resOk always equals their sum, and
        // resTotal minus resOk is the number of failed functions. Example: three functions
        // answering up_to_date, ok (saved) and HTTP 500 give total 3, ok 2, updated 1, upToDate 1,
        // skipped 0, with lastError the HTTP error.
        int resOk = 0, resUpdated = 0, resUpToDate = 0, resSkipped = 0;
        ErrorModel lastError = null;

        for (String function : functions) {
            // A new request per function keeps variables from carrying over between calls.
            BaseRequest request = new BaseRequest();
            request.addQueryVar(BaseRequest.VAR_LANG, langCode);
            request.addQueryVar(BaseRequest.VAR_UPDATED, String.valueOf(updatedTimestamp));
            // Blocks on the current thread and never throws; errors come back inside the response.
            BaseResponse response = request.call(function);

            // An up_to_date answer brings no data, so nothing is deleted or saved and the existing
            // rows stay.
            if (response.isUpToDate()) {
                resOk++;
                resUpToDate++;
            } else if (response.isOk()) {
                if (!executeSave) {
                    resOk++;
                    resSkipped++;
                    // Moves straight to the next function, so the save step below is skipped.
                    continue;
                }
                try {
                    // A false result covers null data, an unknown function, or a DAO create that
                    // reports failure. save() clears a function's old rows before writing the new
                    // ones, so a false result or an exception can come after that deletion.
                    if (save(function, response.data)) {
                        resOk++;
                        resUpdated++;
                    } else {
                        lastError = saveError(function, "not saved");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    lastError = saveError(function, e.getMessage());
                }
            } else {
                // lastError is overwritten by each failure, so only the most recent one reaches
                // the callback.
                lastError = response.error;
                lastError.printError(TAG);
            }
        }
        Log.d(TAG, "executeMultiRequest() done: total=" + functions.size() + ", ok=" + resOk
                + ", updated=" + resUpdated + ", upToDate=" + resUpToDate + ", skipped=" + resSkipped);
        // Runs on the thread that called executeMultiRequest; resTotal is the number of registered
        // functions, duplicates included.
        callback.onFinished(functions.size(), resOk, resUpdated, resUpToDate, resSkipped, lastError);
    }

    /**
     * Builds a CODE_SAVE_FAILED error tagged with the function name and logs it at once, before
     * the loop goes on.
     */
    private static ErrorModel saveError(String function, String message) {
        ErrorModel error = new ErrorModel(ErrorModel.CODE_SAVE_FAILED, "saving failed: " + message);
        error.function = function;
        error.printError(TAG);
        return error;
    }

    private boolean save(String function, JsonElement data) {
        // A missing or JSON-null data field counts as a failed save, not as ok, and leaves the old
        // rows in place.
        if (data == null || data.isJsonNull()) return false;
        switch (function) {
            case BaseRequest.FUNCTION_GET_GENERAL_DATA:
                return saveGeneralData(gson.fromJson(data, GeneralData.class));
            case BaseRequest.FUNCTION_GET_ROUTE_LIST:
                List<RouteResponse> routes = gson.fromJson(data, new TypeToken<List<RouteResponse>>() {
                }.getType());
                // All existing routes are deleted before the new list is saved, so an empty list
                // leaves no routes. This branch returns true whenever no exception is thrown.
                new RouteDao().deleteAll();
                RouteResponse.saveRouteList(routes);
                return true;
            case BaseRequest.FUNCTION_GET_POI_LIST:
                List<PoiResponse> pois = gson.fromJson(data, new TypeToken<List<PoiResponse>>() {
                }.getType());
                new PoiDao().deleteAll();
                // The AR content table is cleared together with the POIs, so savePoiList rebuilds
                // both from the same answer.
                DbHelper.getDb().delete(DbHelper.T_AR_CONTENT, null, null);
                return PoiResponse.savePoiList(pois);
            default:
                Log.e(TAG, "no save step for function " + function);
                return false;
        }
    }

    private boolean saveGeneralData(GeneralData data) {
        // All four tables are cleared before any new row is built. Sections missing from the
        // answer therefore leave their tables empty.
        new CityDao().deleteAll();
        new CategoryDao().deleteAll();
        new GameDao().deleteAll();
        DbHelper.getDb().delete(DbHelper.T_GAME_TASKS, null, null);

        MediaDao mediaDao = new MediaDao();
        List<CityModel> cities = new ArrayList<>();
        List<CategoryModel> categories = new ArrayList<>();
        List<GameModel> games = new ArrayList<>();
        List<GameQuestionModel> tasks = new ArrayList<>();

        // Photo and thumbnail URLs are added to one MediaDao transaction, which executeTransaction
        // commits before the city, category and game rows are created. The values returned by
        // mediaDao.add are stored in the models' photo fields.
        mediaDao.startSingleTransaction();
        // Each section may be absent from the JSON; a null list is skipped.
        if (data.cities != null) {
            for (City city : data.cities) {
                cities.add(new CityModel(city.cityId, city.name, mediaDao.add(city.photoUrl)));
            }
        }
        if (data.categories != null) {
            for (Category cat : data.categories) {
                categories.add(new CategoryModel(cat.catId, cat.name, cat.iconName,
                        mediaDao.add(cat.thumbUrl), cat.catType));
            }
        }
        if (data.games != null) {
            for (Game game : data.games) {
                GameModel model = new GameModel();
                model.gameId = game.gameId;
                model.cityId = game.cityId;
                model.name = game.name;
                model.description = game.description;
                model.travelType = game.travelType;
                model.startLat = game.startLat;
                model.startLng = game.startLng;
                model.orderNr = game.orderNr;
                model.photoResId = mediaDao.add(game.photoUrl);
                model.dataSize = game.dataSize;
                model.difficulty = game.difficulty;
                model.duration = game.duration;
                model.distance = game.distance;
                games.add(model);
                if (game.tasks != null) {
                    // Tasks are tagged with their game's id, and their media are added to the same
                    // transaction.
                    tasks.addAll(GameTaskResponse.parseGameTaskListStoringMediaToDB(game.tasks, game.gameId, mediaDao));
                }
            }
        }
        mediaDao.executeTransaction();

        // The &= operator does not short-circuit, so all four creates run even after one fails,
        // and the result is false if any of them failed. Example: cities succeed and categories
        // fail; saved turns false, and games and tasks are still created.
        boolean saved = new CityDao().create(cities);
        saved &= new CategoryDao().create(categories);
        saved &= new GameDao().create(games);
        saved &= new GameQuestionDao().create(tasks);
        Log.d(TAG, "saveGeneralData() cities=" + cities.size() + ", categories=" + categories.size()
                + ", games=" + games.size() + ", tasks=" + tasks.size() + ", saved=" + saved);
        return saved;
    }

    /**
     * Gson leaves a key that is absent from the JSON as null in these holders, or as 0 for numeric
     * fields.
     */
    private static class GeneralData {
        @SerializedName("cities")
        @Expose
        List<City> cities;
        @SerializedName("poi_categories")
        @Expose
        List<Category> categories;
        @SerializedName("games")
        @Expose
        List<Game> games;
    }

    private static class City {
        @SerializedName("city_id")
        @Expose
        int cityId;
        @SerializedName("name")
        @Expose
        String name;
        @SerializedName("photo_url")
        @Expose
        String photoUrl;
    }

    private static class Category {
        @SerializedName("cat_id")
        @Expose
        int catId;
        @SerializedName("name")
        @Expose
        String name;
        @SerializedName("icon_name")
        @Expose
        String iconName;
        @SerializedName("thumb_url")
        @Expose
        String thumbUrl;
        /**
         * Main POI type of the category, one of BuildConfig.ALL_POI_TYPES.
         */
        @SerializedName("cat_type")
        @Expose
        String catType;
    }

    private static class Game {
        @SerializedName("game_id")
        @Expose
        int gameId;
        @SerializedName("city_id")
        @Expose
        int cityId;
        @SerializedName("name")
        @Expose
        String name;
        @SerializedName("description")
        @Expose
        String description;
        @SerializedName("travel_type")
        @Expose
        String travelType;
        /**
         * A missing coordinate reads as 0.0, not as null.
         */
        @SerializedName("start_lat")
        @Expose
        double startLat;
        @SerializedName("start_lng")
        @Expose
        double startLng;
        @SerializedName("order_nr")
        @Expose
        int orderNr;
        @SerializedName("photo_url")
        @Expose
        String photoUrl;
        @SerializedName("data_size")
        @Expose
        long dataSize;
        @SerializedName("difficulty")
        @Expose
        int difficulty;
        @SerializedName("duration")
        @Expose
        int duration;
        @SerializedName("distance")
        @Expose
        int distance;
        @SerializedName("tasks")
        @Expose
        List<GameTaskResponse> tasks;
    }
}
