/*
 * Generic SQLite data access. Subclasses supply the table, the id column, the column list and the
 * mapping between an entity and a row. This base class builds inserts, id-based and filtered
 * queries, updates and deletes from those parts. Every operation gets the writable database from
 * the DbHelper singleton through db(). create, update and delete cast entities to MyObject to read
 * their ids, so T must be a MyObject subtype in practice. Batch work can run inside one
 * transaction that startSingleTransaction opens and executeTransaction commits; the two share the
 * id counter and start-time fields.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Dao<T>
{
	protected abstract T cursorToEntity(Cursor cursor);
	protected abstract ContentValues entityToContentValues(T entry);
	protected abstract String[] getColumns();
	public abstract String getTable();
	public abstract String getIdField();

	private String TAG = Dao.class.getSimpleName();
	/**
	 * Holds the highest id found when startSingleTransaction ran, and getNextSequenceId counts up
	 * from it. A null value means no such transaction was started on this instance.
	 */
	private Integer currentId = null;
	private List<ContentValues> singlaTransactionValues;
	/**
	 * Start time of the single transaction, used only for the duration that executeTransaction
	 * logs.
	 */
	private long startTime;

	/**
	 * getTable() runs here, before the subclass's own fields are set, so it must return a value
	 * that needs no instance state. The tag becomes "Dao::" followed by the table name.
	 */
	Dao() {
		TAG += "::" + getTable();
	}

	public SQLiteDatabase db() {
		return DbHelper.getDb();
	}

	/**
	 * Inserts the whole list or none of it. The first failing row skips setTransactionSuccessful,
	 * so endTransaction rolls back every row of the list and the method returns false. An empty
	 * list commits nothing and returns true.
	 */
	public boolean create(List<T> entries) {
		boolean result = true;
		long startTimeCreate = new Date().getTime();
		db().beginTransaction();
		try {
			for( T entry : entries )
				db().insertOrThrow(getTable(), null, entityToContentValues(entry));
			db().setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "DB ERROR on insert for TABLE="+getTable() +": "+e.getMessage(), e);
			result = false;
		} finally {
			db().endTransaction();
		}
		long endTimeCreate = new Date().getTime();
		Log.d(TAG, "create() from list. Executed in " + (endTimeCreate-startTimeCreate) + " milis");
		return result;
	}

	/**
	 * Returns the new row id narrowed to int. Both a null entry and a failed insert return 0.
	 */
	public int create(T entry) {
		if( entry == null ) return 0;
		long result = 0;
		try {
			result = db().insertOrThrow(getTable(), null, entityToContentValues(entry));
		} catch (SQLiteException e) {
			Log.e(TAG, "DB ERROR on insert for TABLE="+getTable()+", entryId="+((MyObject)entry).getId()+": "+e.getMessage(), e);
			return 0;
		}
		return (int)result;
	}
	
	/**
	 * Returns null when no row has this id. If several rows share the id, only the first row read
	 * is returned.
	 */
	public final T get(final int id) {
		List<T> results = getByIds(new int[] {id});
		return ( results.size() > 0 ? results.get(0) : null );
	}
	
	public List<T> getByIds(final int[] ids) {
		// For example, ids {3, 7} give the selection "<idField> IN (3, 7)". The values are ints,
		// so they need no quoting.
		return getWhere(getIdField() + " IN " + intsToQueryArg(ids), null);
	}
	
	public List<T> getAll() {
		return getWhere(null, null, null);
	}
	
	/**
	 * An empty selection adds no WHERE clause, so a null whereQ returns all rows. Any failure is
	 * logged and the rows read before it are returned, so callers get an empty or partial list and
	 * never an exception. The cursor is closed on every path.
	 */
	protected List<T> getWhere(String whereQ, String orderBy, Integer limit) {
		if( whereQ == null ) whereQ = "";
		Cursor cursor = null;
		List<T> models = new ArrayList<T>();
		String limitStr = (limit == null ? null : String.valueOf(limit));
		
		try {
			cursor = db().query(getTable(), getColumns(), whereQ, null, null, null, orderBy , limitStr);
			while(cursor.moveToNext()) {
				models.add( cursorToEntity(cursor) );
			}
		} catch(Exception e) {
			Log.e(TAG, "getWhere() ERROR: " + e.getMessage());
		} finally {
			if( cursor != null ) cursor.close();
		}
		return models;
	}
	
	protected List<T> getWhere(String whereQ, String orderBy) {
		return getWhere(whereQ, orderBy, null);
	}

	/**
	 * Matches the row by the entity's id, bound as an argument. Returns true only when at least
	 * one row changed; a missing row or an SQLiteException gives false.
	 */
	public boolean update(T entry) {
		Log.d(TAG, "Update()");
		long result = -1;
		ContentValues values = entityToContentValues(entry);
		MyObject obj = (MyObject) entry;
		db().beginTransaction();
		try {
			result = db().update(getTable(), values, getIdField()+"=?", new String[] {String.valueOf(obj.getId())});
			DbHelper.getDb().setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "DB ERROR update() to " + getTable() + ": " + e.getMessage());
			e.printStackTrace();
		}finally {
			db().endTransaction();
		}
		if( result > 0 )
			return true;
		return false;
	}
	
	public final void delete(T entry) {
		List<T> items = new ArrayList<T>();
		items.add(entry);
		delete(items);
	}
	
	/**
	 * Loads every entity first so that delete(List) can also remove each entity's media.
	 */
	public void deleteAll() {
		delete(getAll());
	}
	
	/**
	 * Deletes each entry's media through MediaDao first. A failure there is only printed, and the
	 * rows are still deleted. The rows themselves go in one DELETE with an IN list of all their
	 * ids.
	 */
	public void delete(List<T> entries) {
		if(entries == null) return;
		try {
			MediaDao mDao = new MediaDao();
			for(MyObject obj : (List<MyObject>)entries)
				mDao.delete(obj.getBelongingMedia());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		db().delete(getTable(), getIdField()+" IN "+intsToQueryArg(entriesToIds(entries)), null);
	}

	//	for debugging
	public static int[] printEntryIds(String TAG, Object entries) {
		Log.d(TAG, "printEntryIds()");
		try {
			List<MyObject> list = (List<MyObject>) entries;
			int[] ids = new int[list.size()];
			for(int i=0; i< list.size(); i++) {
				Log.d(TAG, "["+i+"]:"+list.get(i).getId());
			}
			return ids;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return new int[0];
	}


	/**
	 * Returns an empty array when entries is not a list of MyObject, because the failing cast or
	 * element access is caught.
	 */
	public static int[] entriesToIds(Object entries) {
		try {
			List<MyObject> list = (List<MyObject>) entries;
			int[] ids = new int[list.size()];
			for(int i=0; i< list.size(); i++) {
				ids[i] = list.get(i).getId();
			}
			return ids;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return new int[0];
	}
	
	/**
	 * Reads MAX of the id column in a one-row query. The cursor is closed on both paths, and null
	 * is returned only when reading it throws.
	 */
	protected Integer getMaxId() {
		Cursor cursor = App.getDb().query(getTable(), new String[] { "MAX("+getIdField()+") as lastId" }, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Must be paired with executeTransaction on the same instance. It opens the transaction that
	 * executeTransaction commits, and it seeds the id counter and the start time.
	 */
	public void startSingleTransaction() {
		this.currentId 				= getMaxId();
		this.singlaTransactionValues = new ArrayList<ContentValues>();
		this.startTime 				= new Date().getTime();
		db().beginTransaction();
	}

	/**
	 * Marks the transaction successful unconditionally, so everything run since
	 * startSingleTransaction is committed.
	 */
	public void executeTransaction() {
		db().setTransactionSuccessful();
		db().endTransaction();
		long endTime 		= new Date().getTime();
		long timeMilis 		= endTime-startTime;
		Log.d(TAG, "executeTransaction() in "+timeMilis+" miliseconds");
	}
	
	/**
	 * For example, with a max id of 41 successive calls return 42, 43 and so on. The counter lives
	 * only in memory.
	 */
	private long getNextSequenceId() throws DaoException {
		if( this.currentId == null )
			throw new DaoException("Trying ti get Next sequence ID without starting a single transaction");
		this.currentId += 1;
		return this.currentId;
	}
	
	/**
	 * Runs in its own transaction. When called inside startSingleTransaction, it nests in that
	 * transaction and commits only with it. SQLiteDatabase.insert reports failure as -1, which is
	 * returned unchanged.
	 */
	protected long dbInsert(String tableName, ContentValues values) {
		long result = -1;
		db().beginTransaction();
		try {
			result = db().insert( tableName, null, values);
			Log.d(TAG, "add() success to table: "+tableName + ". New ID: "+result);
			DbHelper.getDb().setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "DB ERROR saving to "+tableName+": "+e.getMessage());
			e.printStackTrace();
		}finally {
			db().endTransaction();
		}
		return result;
	}

	/**
	 * example: 0, 5, 18 -> (0, 5, 18)
	 *
	 */
	public static String intsToQueryArg(final int[] ints) {
		// An empty array gives "()".
		StringBuilder result = new StringBuilder("(");
		for (int i = 0; i < ints.length; i++) {
			if (i>0) {
				result.append(", ");
			}
			result.append(ints[i]);
		}
		return result.append(")").toString();
	}

	/**
	 * Keeps no cache of its own: each call reads the row again through get().
	 */
	public T getCached(int entryId) {
		return get(entryId);
	}
}
