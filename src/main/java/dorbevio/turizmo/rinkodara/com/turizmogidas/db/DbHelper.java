/*
 * Singleton SQLiteOpenHelper that opens the app database and builds its schema and data by running
 * a raw SQL script. It also holds the table and column name constants used in queries and
 * ContentValues. Dao code reaches the database through getDb(), which opens or creates the file on
 * first use. The schema version is loaded from preferences by getInstance(Context). A version
 * higher than the one stored in the file triggers onUpgrade, which reruns the same creation
 * script. deleteDatabase removes both the file and the singleton, so the next access rebuilds
 * everything.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class DbHelper extends SQLiteOpenHelper {

	private static String TAG = "DbHelper";
	/**
	 * Default schema version, which getInstance(Context) overwrites from preferences. The value is
	 * handed to SQLiteOpenHelper only when an instance is built. SQLiteOpenHelper compares it with
	 * the version stored in the file to choose between onCreate and onUpgrade.
	 */
	private static int DB_VERSION = 26;
	private static final String DB_NAME = "marsrutai_db";
	/**
	 * Shared instance, built lazily by either getInstance method and cleared by deleteDatabase.
	 */
	public static DbHelper instance;

	private DbHelper(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Uses the application context and whatever DB_VERSION holds at that moment. That is 26 unless
	 * getInstance(Context) has already loaded a value from preferences.
	 */
	private static DbHelper getInstance() {
		if (instance == null) {
			instance = new DbHelper(App.getAppContext());
		}
		return instance;
	}
	/**
	 * Reloads DB_VERSION from preferences on every call. The new value only reaches
	 * SQLiteOpenHelper when a new instance is built, that is on first use or after deleteDatabase
	 * has cleared the old one.
	 */
	public static DbHelper getInstance(final Context context) {
		DB_VERSION = PreferencesManager.getInstance(context).getPrefValue(PreferencesManager.DB_VERSION);
		Log.d("DB instance: ", DbHelper.instance + ",  DB_VERSION: " + DB_VERSION );
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}
	/**
	 * On the first call, getWritableDatabase opens the file and runs onCreate or onUpgrade as
	 * needed; later calls return the already open database.
	 */
	public static SQLiteDatabase getDb() {
		return getInstance().getWritableDatabase();
	}

	/**
	 * Runs inside the transaction that SQLiteOpenHelper opens for it. After the script has run,
	 * the stored backend-to-database sync timestamp is cleared.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate()");
		resetDatabaseFromFile(db, R.raw.databasev2);
		App.resetBackendToDatabaseSyncTimestamp();
	}

	/**
	 * Every version increase is handled the same way. The whole creation script runs again on the
	 * existing database, statements that fail are logged and skipped, and the user's
	 * base-map-loaded flag is set to false.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade() from V."+oldVersion+" to V."+newVersion);
		onCreate(db);
		App.user.setBaseMapLoaded(false);
	}
	
	/**
	 * Reads the whole raw resource into one string and executes its statements one at a time
	 * inside a transaction. If reading fails, the string stays empty, no statement matches, and an
	 * empty transaction is committed.
	 */
	private static void resetDatabaseFromFile(SQLiteDatabase db, int dbFileId) {
		Log.d(TAG, "resetDatabaseFromFile()");
		InputStream fis = null;

		String sql = "";
		try {
			fis = App.getAppContext().getResources().openRawResource(dbFileId);
			sql = IOUtils.toString(fis);
		} catch (IOException e) {
			Log.e(TAG, "Error loading init SQL from raw", e);
		} catch (SQLException e) {
			Log.e(TAG, "Error executing init SQL", e);
		} finally {
			IOUtils.closeQuietly(fis);
		}

		//	Splits the script into statements, each ending with ';' at a line end
		Pattern p = Pattern.compile("([^;]+);$", Pattern.MULTILINE);
		// For example, a script of the two lines CREATE TABLE a (x); and INSERT INTO a VALUES (1);
		// gives two matches, each ending in its ';'. A statement cannot contain a ';' of its own.
		// Text before a ';' that is not at a line end is never part of a match, so it is not
		// executed.
		Matcher matcher = p.matcher(sql);
		String sqlNext;
		SQLiteStatement sqlStmt;
		db.beginTransaction();
		while(matcher.find()) {
			Log.d(TAG, "=============================");
			sqlNext = matcher.group();

			sqlStmt = db.compileStatement(sqlNext);

			try {
				// A failing statement is only logged, so the loop goes on and the rest of the
				// script still runs.
				sqlStmt.execute();
			} catch (SQLException e) {
				Log.e(TAG, "Error executing init SQL", e);
			} finally {
				sqlStmt.clearBindings();
			}
		}
		IOUtils.closeQuietly(fis);
		// Committed even when some statements failed, so whatever the script did create is kept.
		db.setTransactionSuccessful();
		db.endTransaction();
		Log.d(TAG, "finished creating tables");
	}


	/**
	 * Also clears the sync timestamp and closes and clears the singleton, so the next getDb()
	 * rebuilds the file through onCreate.
	 */
	public static void deleteDatabase(Context ctx) {
		Log.d(TAG, "deleteDatabase()");
		App.resetBackendToDatabaseSyncTimestamp();
		if (instance != null) instance.close();
		ctx.deleteDatabase(DB_NAME);
		instance = null;
	}

	//	Table names
	public static String T_AR_CONTENT = 	"new_ar_content";
	/**
	 * Table names used in query, insert and delete calls. Any name that does not exist in the
	 * database makes those calls fail.
	 */
	public static String T_CITIES = 		"new_cities";
	public static String T_GAMES = 			"new_games";
	public static String T_GAME_TASKS = 	"new_game_tasks";
	public static String T_MEDIA_CACHE = 	"new_media_cache";
	public static String T_MYTRIPS = 		"new_mytrips";
	public static String T_POIS = 			"new_pois";
	public static String T_POI_CATS = 		"new_poi_categories";
	public static String T_ROUTES = 		"new_routes";
	public static String T_ROUTE_POIS = 	"new_route_pois";

	//	MyTrips fields
	public static String trip_id_app = 				"trip_id_app";
	/**
	 * Column names of the trips table. Like all column constants below, they serve as
	 * ContentValues keys and as parts of query strings, so each must equal the real column name in
	 * its table.
	 */
	public static String trip_id_server = 			"trip_id_server";
	public static String trip_user_id = 			"user_id";
	public static String trip_name = 				"name";
	public static String trip_gpx_res_id = 			"gpx_res_id";
	public static String trip_hash = 				"trip_hash";
	public static String trip_version = 			"version";
	public static String trip_last_update = 		"last_update";
	public static String trip_pois = 				"poi_ids_array";

	//	AR fields
	public static String ar_id = 			"id";
	public static String ar_title = 		"title";
	public static String ar_type = 			"type";
	public static String ar_media_id = 		"media_id";
	public static String ar_lat = 			"lat";
	public static String ar_lon = 			"lon";
	public static String ar_altitude = 		"altitude";

	/**
	 * Media cache columns. Names such as type and is_cached repeat names from other tables,
	 * because each constant names a column only within its own table.
	 */
	public static String field_media_id = 			"media_id";
	public static String field_media_type = 		"type";
	public static String field_media_urls = 		"urls";
	public static String field_media_cache_timestamp = "timestamp";
	public static String field_media_is_cached = 	"is_cached";
	public static String field_media_is_360 = 	"is_360";

	//	Category fields
	public static String cat_row_id = 		        "_id";
	/**
	 * Category columns. cat_row_id names the _id row column, kept apart from the category's own
	 * cat_id.
	 */
	public static String cat_id = 		            "cat_id";
	public static String cat_name = 		        "name";
	public static String cat_icon_name = 		    "icon_name";
	public static String cat_thumb_res_id = 		"thumb_res_id";
	public static String cat_type = 		        "cat_type";

	//	City fields
	public static String cities_id = 		            "city_id";
	public static String cities_name = 		            "name";
	public static String cities_photo_res_id = 		    "photo_res_id";

	//	Games fields
	public static String games_game_id = 		            "game_id";
	/**
	 * Game columns. Plain names such as name or city_id occur in several tables, so these
	 * constants only make sense together with their table.
	 */
	public static String games_city_id = 		            "city_id";
	public static String games_name = 		                "name";
	public static String games_description = 		        "description";
	public static String games_travel_type = 		        "travel_type";
	public static String games_start_lat = 		            "start_lat";
	public static String games_start_lng = 		            "start_lng";
	public static String games_order_nr = 		            "order_nr ";
	public static String games_is_cached = 		            "is_cached";
	public static String games_photo_res_id = 		        "photo_res_id";
	public static String games_data_size = 		            "data_size";
	public static String games_difficulty = 		        "difficulty";
	public static String games_duration = 		            "duration";
	public static String games_distance = 		            "distance";
	
	//	GameTasks fields
	public static String game_tasks_task_id = 		                "task_id";
	/**
	 * Game task columns, written by GameQuestionDao. Its cursor reads go by position in its
	 * schema's column list, not by the order of these constants.
	 */
	public static String game_tasks_game_id = 		                "game_id";
	public static String game_tasks_order_nr = 	                    "order_nr";
	public static String game_tasks_type = 	                        "type";
	public static String game_tasks_text = 	                        "text";
	public static String game_tasks_lat = 	                        "lat";
	public static String game_tasks_lng = 	                        "lng";
	public static String game_tasks_show_finished_track = 	        "show_finished_track";
	public static String game_tasks_show_task_track = 	            "show_task_track";
	public static String game_tasks_show_task_marker = 	            "show_task_marker";
	public static String game_tasks_show_left_task_distance = 	    "show_left_task_distance";
	public static String game_tasks_track = 	                    "track";
	public static String game_tasks_radius = 	                    "radius";
	public static String game_tasks_question_type = 	            "question_type";
	public static String game_tasks_photo_res_id = 	                "photo_res_id";
	public static String game_tasks_show_full_photo = 	            "show_full_photo";
	public static String game_tasks_audio_res_id = 	                "audio_res_id";
	public static String game_tasks_answer_type = 	                "answer_type";
	public static String game_tasks_correct_option = 	            "correct_option";
	public static String game_tasks_correct_qr_value = 	            "correct_qr_value";
	public static String game_tasks_appendix_text = 	                    "appendix_text";
	public static String game_tasks_help_text = 	                    "help_text";
	public static String game_tasks_help_photo_res_id = 	                  "help_photo_res_id";
	public static String game_tasks_help_poi_id = 	                  "help_poi_id";
	public static String game_tasks_option = "option"; //this one has numbers 0-3 appended to it


	//	Routes fields
	public static String routes_id = "route_id";
	public static String routes_city_id = "routes_city_id";
	public static String routes_name = "name";
	public static String routes_description = "description";
	public static String routes_share_url = "share_url";
	public static String routes_travel_type = "travel_type";
	public static String routes_start_lat = "start_lat";
	public static String routes_start_lng = "start_lng";
	public static String routes_order = "route_order";
	public static String routes_difficulty = "difficulty";
	public static String routes_distance = "distance";
	public static String routes_duration = "duration";
	public static String routes_surface_forest = "surface_forest";
	public static String routes_surface_asphalt = "surface_asphalt";
	public static String routes_surface_singletrack = "surface_singletrack";
	public static String routes_surface_gravel = "surface_gravel";
	public static String routes_gpx_res_id = "gpx_res_id";
	public static String routes_photos_res_ids = "photos_res_ids";
	public static String routes_is_cached = "is_cached";
	public static String routes_thumb_res_id = "thumb_res_id";
	public static String routes_audio_res_id = "audio_res_id";
	public static String routes_thumb_rate = "thumb_rate";
	public static String routes_download_data_size = "download_data_size";
	public static String routes_purchase_cart_link = "routes_purchase_cart_link";
	public static String routes_user_thumb_vote = "user_thumb_vote";
	public static String routes_currency_code = "routes_currency_code";
	public static String routes_price = "routes_price";

	//	Routes point fields
	public static String rp_id = "id";
	/**
	 * Route-point columns: each row pairs a route_id with a poi_id, an order number and a geofence
	 * radius.
	 */
	public static String rp_route_id = "route_id";
	public static String rp_poi_id = "poi_id";
	public static String rp_order_nr = "order_nr";
	public static String rp_geofence_radius = "geofence_radius";

	//	POI fields
	public static String pois_poi_id = "poi_id";
	public static String pois_city_id = "city_id";
	public static String pois_cat_id = "cat_id";
	public static String pois_name = "name";
	public static String pois_description = "description";
	public static String pois_share_url = "share_url";
	public static String pois_lat = "lat";
	public static String pois_lng = "lng";
	public static String pois_alt = "altitude";
	public static String pois_visit_time = "visit_time";
	public static String pois_thumb_rate = "thumb_rate";
	public static String pois_user_thumb_vote = "user_thumb_vote";
	public static String pois_download_data_size = "download_data_size";
	public static String pois_is_cached = "is_cached";
	public static String pois_photo360_res_ids = "photo360_res_ids";
	public static String pois_video360_res_ids = "video360_res_ids";
	public static String pois_photos_res_id = "photo_res_ids";
	public static String pois_audio_res_id = "audio_res_id";
	public static String pois_video_res_ids = "video_res_ids";
	public static String pois_thumb_res_id = "thumb_res_id";
	public static String pois_ar_content_ids = "ar_content_ids";
	public static String pois_phone = "phone";
	public static String pois_email = "email";
	public static String pois_tripadvisor_rate = "tripadvisor_rate";
	public static String pois_address = "address";
	public static String pois_url = "url";
}
