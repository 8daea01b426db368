/*
 * Wraps a one-table SQLite store of text rows that have only a content column. The constructor
 * creates the helper, and openToRead or openToWrite must run before any query so that m_Database
 * is set; close releases the database through the helper. isExist and delete match rows by exact
 * content, insert adds one row, and queueAll joins every row with newlines. Most failures are
 * logged and turned into false or -1 rather than thrown.
 */
package com.bratenor.engine.os.factories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WeFiSqlLiteManager {
	private final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	
	private static final String DATABASE_NAME = "wefidatabase";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_TABLE = "data";
	private static final String KEY_CONTENT = "content";

	private SQLiteDatabase m_Database;
	private WeFiSqliteHelper m_Helper;

	private Context m_context = null;

	public WeFiSqlLiteManager(Context c) {
		try{
			m_context = c;
			// If helper creation throws, m_Helper stays null and every later open or close call
			// fails and only logs.
			m_Helper = new WeFiSqliteHelper(m_context, DATABASE_NAME, null,	DATABASE_VERSION);
		}catch(Exception e){
			LOG.e("WeFiSqlLiteManager: failed to open database with name: ", DATABASE_NAME);
		}
	}

	public WeFiSqlLiteManager openToRead() {
		try{
			// On failure m_Database keeps its previous value, possibly null, and this is still
			// returned so calls can be chained.
			m_Database = m_Helper.getReadableDatabase();
		}catch(Exception e){
			LOG.e("WeFiSqlLiteManager.openToRead: failed to open database for read with name: ", DATABASE_NAME);
		}
		
		return this;
	}

	public WeFiSqlLiteManager openToWrite() {
		try{
			m_Database = m_Helper.getWritableDatabase();
		}catch(Exception e){
			LOG.e("WeFiSqlLiteManager.openToWrite: failed to open database for write with name: ", DATABASE_NAME);
		}
		
		return this;
	}

	public void close() {
		try{
			m_Helper.close();
		}catch(Exception e){
			LOG.e("WeFiSqlLiteManager.close: failed to close database");
		}
		
	}

	/**
	 * Any exception yields false, including a null cursor or no matching row, where getString on
	 * the empty cursor throws. A true result needs the stored content to equal Key exactly.
	 */
	public boolean isExist(String Key){
		Boolean ret = false;
		
		try{
			Cursor cu = select(Key);
			String value = cu.getString(0);
			if(value.equals(Key)){
				ret = true;
			}
		}catch(Exception e){
			ret = false;
		}
		return ret;
	}
	
	private Cursor select(String KEY){
		Cursor cu = null;
		try{
			cu = m_Database.rawQuery("SELECT content FROM data WHERE content = ? ", new String[]{KEY});
			cu.moveToFirst();
		}catch(Exception e){
			LOG.e("WeFiSqlLiteManager.close: failed to close database");
		}
		
		return cu;
	}

	/**
	 * Only content is written; Key is not stored. The result is the new row id, or -1 when the
	 * insert fails or throws.
	 */
	public long insert(String Key, String content) {
		long id;
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_CONTENT, content);
			
			id = m_Database.insert(DATABASE_TABLE, null, values);
		}catch(Exception e){
			id = -1;
			LOG.e("WeFiSqlLiteManager.insert: failed to insert to database");
		}
		
		return id;
	}

	/**
	 * Returns the number of rows removed, or -1 when the delete throws.
	 */
	public int deleteAll(){
		int cnt;
		try{
			cnt = m_Database.delete(DATABASE_TABLE, null, null);
		}catch(Exception e){
			cnt = -1;
			LOG.e("WeFiSqlLiteManager.deleteAll: failed to delete all");
		}
		
		return cnt;
	}
	
	public int delete(String toDelete){
		int cnt;
		try{
			cnt = m_Database.delete(DATABASE_TABLE, "content = ? ", new String[]{toDelete});
		}catch(Exception e){
			cnt = -1;
			LOG.e("WeFiSqlLiteManager.delete: failed to delete");
		}
		
		return cnt;
	}
	
	/**
	 * Unlike the other methods, nothing is caught here, so an unopened database throws to the
	 * caller. An empty table returns the empty string.
	 */
	public String queueAll() {
		String ret = "";
		
		String[] columns = new String[] {"content"};
		Cursor cursor = m_Database.query(DATABASE_TABLE, columns, null,	null, null, null, null);
		int iContent = cursor.getColumnIndex("content");
		
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			ret += cursor.getString(iContent) + "\n";
			cursor.moveToNext();
		}
		cursor.close();
		return ret;

	}
}
