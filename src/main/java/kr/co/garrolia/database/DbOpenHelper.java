/*
 * Wraps one SQLite file and a current table name for simple row operations keyed by an _id column.
 * open must come before the row methods: it replaces the helper, takes a writable handle and
 * creates the table from the caller's definition if it is missing. insertRow, updateRow, goLast,
 * deleteRow, getAllRows and getRowCount then act on the table named by the last open. Column
 * values arrive in a Hashtable where Integer entries are stored as integers and every other value
 * is cast to String.
 */
package kr.co.garrolia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.Hashtable;

public class DbOpenHelper {

    private static final String DATABASE_NAME = "seetalk.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * This instance's handle; the most recent open, deleteTable or deleteDatabase replaces it.
     */
    public SQLiteDatabase mDB;

    private Context mCtx = null;
    private DatabaseHelper mDBHelper;
    private String tableName;

    /**
     * onCreate and onUpgrade do nothing, so every table comes only from the create statement in
     * open.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    public DbOpenHelper(Context context){
        this.mCtx = context;
    }

    public DbOpenHelper open(String table, String tableInfo) throws SQLException{
    	
    	this.tableName = table;
    	// The previous helper is closed before it is replaced, so a second open does not leave the
    	// old handle open.
    	if (mDBHelper != null) mDBHelper.close();
        mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
        mDB = mDBHelper.getWritableDatabase();
        
    	if (mDB.getVersion() < DATABASE_VERSION) {
            mDB.execSQL("drop table if exists " + table);
        } else if(mDB.getVersion() < DATABASE_VERSION) {
        	mDB.setVersion(DATABASE_VERSION);
        }
        
        // tableInfo is the table name plus its column list in parentheses, joined after create table
        // if not exists.
        mDB.execSQL("create table if not exists " + tableInfo);
        
        return this;
    }

    public void close(){
        mDB.close();
    }

    public long insertRow(Hashtable<String, Object> initialValues){
        ContentValues contentValues = new ContentValues();
        
        for(String key : initialValues.keySet()) {
        	Object value = initialValues.get(key);
        	// A value that is neither Integer nor String, such as a Long, makes the String cast
        	// throw ClassCastException.
        	if(value instanceof Integer) contentValues.put(key, (Integer) value);
        	else contentValues.put(key, (String) value);
        }
        
        return mDB.insert(tableName, null, contentValues);
    }

    public boolean updateRow(long rowIndex, Hashtable<String, Object> initialValues){
        ContentValues contentValues = new ContentValues();       
        
        for(String key : initialValues.keySet()) {
        	Object value = initialValues.get(key);
        	if(value instanceof Integer) contentValues.put(key, (Integer) value);
        	else contentValues.put(key, (String) value);
        }
        
        // True when at least one row had that _id.
        return mDB.update(tableName, contentValues, "_id=" + rowIndex, null) > 0;
    }
    
    /**
     * Deletes the row, then inserts the values as a new row, so unless the values carry their own
     * _id the row comes back under a new id; returns that id, or -1 if the insert fails.
     */
    public long goLast(long rowIndex, Hashtable<String, Object> initialValues){
        deleteRow(rowIndex);
    	
    	ContentValues contentValues = new ContentValues();       
        
        for(String key : initialValues.keySet()) {
        	Object value = initialValues.get(key);
        	if(value instanceof Integer) contentValues.put(key, (Integer) value);
        	else contentValues.put(key, (String) value);
        }
        
        return mDB.insert(tableName, null, contentValues);
    }
    
    public boolean deleteRow(long rowIndex){
        return mDB.delete(tableName, "_id=" + rowIndex, null) > 0;
    }
    
    /**
     * Reopens the helper and deletes every row of the named table, which may differ from the
     * current one; the table itself is kept.
     */
    public void deleteTable(String name){
    	if (mDBHelper != null) mDBHelper.close();
    	mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
        mDB = mDBHelper.getWritableDatabase();
        mDB.delete(name, null, null);
    }
    
    public void deleteDatabase(){
    	// Opening with a higher version only serves to get the file path; the handle is closed
    	// before the file is deleted.
    	if (mDBHelper != null) mDBHelper.close();
    	mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION+1);
        mDB = mDBHelper.getReadableDatabase();
        File f = new File(mDB.getPath());
        mDBHelper.close();
        // The file is deleted only after the helper has closed it.
        f.delete();
    }
    
    public Cursor getAllRows(){
        return mDB.query(tableName, null, null, null, null, null, null);
    }
    
    public Cursor getAllRows(String where, String order){
        // where is a raw WHERE clause and order a raw ORDER BY, both inserted as given.
        return mDB.rawQuery("select * from " + tableName + " where " + where + " order by " + order, null);
    }

    /**
     * Counts by running a full select and reading the cursor's row count, closing the cursor
     * before returning.
     */
    public int getRowCount(){
        Cursor c = mDB.rawQuery("select * from " + tableName, null);
        int cnt = c.getCount();
        c.close();
        
        return cnt;
    }
    
    public void beginTransaction(){
        mDB.beginTransaction();
    }
    
    /**
     * The transaction is always marked successful first, so all work since beginTransaction is
     * committed; there is no rollback path.
     */
    public void endTransaction(){
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }
    
    /**
     * Always queries the address table, whatever the current table is, with the search text bound
     * as a parameter.
     */
    public Cursor getMatchName(String search){
        return mDB.rawQuery("select * from address" + " where name=?", new String[]{search});
    }
 
}
