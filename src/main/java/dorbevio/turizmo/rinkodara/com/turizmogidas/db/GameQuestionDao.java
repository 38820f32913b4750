/*
 * Maps game task rows to GameQuestionModel objects and back for the generic Dao, and adds a lookup
 * of all tasks that belong to one game. Reads go by column position, so the schema's column list
 * must name the columns in exactly the order cursorToEntity reads them. Help data is spread over
 * three columns and quiz options over four numbered columns. Navigation tasks leave their option
 * columns unread.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.GameQuestionSchema;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Table, id column and columns of game questions come from GameQuestionSchema
 */

public class GameQuestionDao extends Dao<GameQuestionModel> implements GameQuestionSchema{
	private static String TAG = "GameQuestionDao";
	/**
	 * Sets how many option columns are both written and read, so the table needs one option column
	 * per index, here option0 to option3.
	 */
	public static final int NUMBER_OF_QUIZ_ANSWERS_TO_PUT_TO_DB = 4;	//	number of option columns

	/**
	 * For example, gameId 5 gives the selection game_id=5. No ORDER BY is passed.
	 */
	public List<GameQuestionModel> getByGameId(int gameId) {
		String whereQ = DbHelper.game_tasks_game_id +"=" + gameId;
		return getWhere(whereQ, null);
	}

	@Override
	public String getTable() {
		return TABLE_GAME_QUESTION;
	}

	@Override
	public String getIdField() {
		return ID_COLUMN_GAME_QUESTION;
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS_GAME_QUESTION;
	}

	/**
	 * Each getter takes the next column index. Columns must therefore be selected in this order:
	 * task id, game id, order, type, text, lat, lon, four flags, track, radius, question type,
	 * photo, full-photo flag, audio, answer type, correct option, QR value, appendix text, three
	 * help columns, then the options. Integer flags become true when the value is greater than
	 * zero.
	 */
	@Override
	protected GameQuestionModel cursorToEntity(final Cursor cursor) {
		int cursIndex = 0;

		GameQuestionModel game = new GameQuestionModel();
		// The three help reads are constructor arguments, which Java evaluates left to right. They
		// therefore take the help text, photo res id and poi id columns in that order.
		game.setTaskID(	cursor.getInt(cursIndex++))
				.setGameID(				cursor.getInt(cursIndex++))
				.setOrderNr(			cursor.getInt(cursIndex++))
				.setType(				cursor.getString(cursIndex++))
				.setText(				cursor.getString(cursIndex++))
				.setLat(				cursor.getDouble(cursIndex++))
				.setLon(				cursor.getDouble(cursIndex++))
				.setShowFinishedTrack(	cursor.getInt(cursIndex++) > 0)
				.setShowTaskTrack(		cursor.getInt(cursIndex++) > 0)
				.setShowTaskMarker(		cursor.getInt(cursIndex++) > 0)
				.setShowLeftTaskDistance(cursor.getInt(cursIndex++) > 0)
				.setTrack(				cursor.getString(cursIndex++))
				.setRadius(				cursor.getInt(cursIndex++))
				.setQuestionType(		cursor.getString(cursIndex++))
				.setPhotoResID(			cursor.getInt(cursIndex++))
				.setShowFullPhoto(		cursor.getInt(cursIndex++) > 0)
				.setAudioResID(			cursor.getInt(cursIndex++))
				.setAnswerType(			cursor.getString(cursIndex++))
				.setCorrectOption(		cursor.getInt(cursIndex++))
				.setCorrectQrValue(		cursor.getString(cursIndex++))
				.setAppendixText(		cursor.getString(cursIndex++))
				.setHelpModel(new GameHelpModel(cursor.getString(cursIndex++), cursor.getInt(cursIndex++), cursor.getInt(cursIndex++)));
		// For any type other than navigation, this reads the four option columns and keeps only
		// the non-empty ones. For example, A, B, null, null gives a list of two. Navigation tasks
		// leave options unset.
		if(!game.getType().equals(GameQuestionModel.TYPE_NAVIGATION)) {
			//	quiz questions with 4 options
			ArrayList<String> options = new ArrayList<>();
			for( int i=0; i<NUMBER_OF_QUIZ_ANSWERS_TO_PUT_TO_DB; i++ ) {
				String optionString = cursor.getString(cursIndex++);
				if( !Utils.isEmpty(optionString) )
					options.add(optionString);
			}
			game.setOptions(options);
		}

		return game;
	}

	/**
	 * Boolean flags are put as Boolean values, which SQLite stores as 1 or 0; cursorToEntity turns
	 * them back with > 0.
	 */
	@Override
	protected ContentValues entityToContentValues(final GameQuestionModel entry) {
		ContentValues values = new ContentValues();
		values.put(	DbHelper.game_tasks_task_id, 				entry.getTaskID() );
		values.put(	DbHelper.game_tasks_game_id, 				entry.getGameID() );
		values.put(	DbHelper.game_tasks_order_nr, 				entry.getOrderNr() );
		values.put(	DbHelper.game_tasks_type, 					entry.getType() );
		values.put(	DbHelper.game_tasks_text, 					entry.getText() );
		values.put(	DbHelper.game_tasks_lat, 					entry.getLat() );
		values.put(	DbHelper.game_tasks_lng, 					entry.getLon() );
		values.put(	DbHelper.game_tasks_show_finished_track, 	entry.getShowFinishedTrack() );
		values.put(	DbHelper.game_tasks_show_task_track, 		entry.getShowTaskTrack() );
		values.put(	DbHelper.game_tasks_show_task_marker, 		entry.getShowTaskMarker() );
		values.put(	DbHelper.game_tasks_show_left_task_distance,entry.getShowLeftTaskDistance() );
		values.put(	DbHelper.game_tasks_track, 					entry.getTrack() );
		values.put(	DbHelper.game_tasks_radius, 					entry.getRouteDestinationRadius() );
		values.put(	DbHelper.game_tasks_question_type, 			entry.getQuestionType() );
		values.put(	DbHelper.game_tasks_photo_res_id, 			entry.getPhotoResID() );
		values.put(	DbHelper.game_tasks_show_full_photo, 		entry.getShowFullPhoto() );
		values.put(	DbHelper.game_tasks_audio_res_id, 			entry.getAudioResID() );
		values.put(	DbHelper.game_tasks_answer_type, 			entry.getAnswerType() );
		values.put(	DbHelper.game_tasks_correct_option, 			entry.getCorrectOption() );
		values.put(	DbHelper.game_tasks_correct_qr_value, 		entry.getCorrectQrValue() );
		values.put(	DbHelper.game_tasks_appendix_text, 			entry.getAppendixText() );

		// A missing help object writes NULL into all three help columns instead of failing.
		GameHelpModel help = entry.getHelp();
		values.put(	DbHelper.game_tasks_help_text, 		help != null ? help.getText() : null);
		values.put(	DbHelper.game_tasks_help_photo_res_id, help != null ? Integer.valueOf(help.getPhotoResId()) : null);
		values.put(	DbHelper.game_tasks_help_poi_id, 	help != null ? Integer.valueOf(help.getPoiId()) : null);

		//	options
		ArrayList<String> options = entry.getOptions();
		// Always writes exactly four option columns. For example, two options fill option0 and
		// option1 and write NULL to option2 and option3, which clears older values on update.
		// Options past the fourth are not stored.
		for(int i=0; i<NUMBER_OF_QUIZ_ANSWERS_TO_PUT_TO_DB; i++ ) {
			if( options == null || options != null && options.size()-1 < i )
				values.put(	DbHelper.game_tasks_option + i, 		(String)null );
			else
				values.put(	DbHelper.game_tasks_option + i, 		options.get(i) );
		}
		return values;
	}


}
