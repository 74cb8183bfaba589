/*
 * Defines the schema of the SQLite database "wifi_transfer_db" at version 1: a table of
 * transferred files and a table of device history. Both tables are created on first open, and both
 * are dropped and rebuilt whenever the version number changes.
 */
package com.qq.wifi_transfer.wt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final static String tag = DatabaseHelper.class.getSimpleName();
	
	/**
	 * One row per file keyed by file_uuid; the CHECK makes SQLite reject any transfer_type other
	 * than 1 or 2.
	 */
	private final static String CREATE_FILE_TABLE = new StringBuffer("CREATE TABLE "
		+ "IF NOT EXISTS"
		+ " "
		+ "wifi_transfer_file("
		+ "file_uuid TEXT PRIMARY KEY,"
		+ "packet_uuid TEXT NOT NULL,"
		+ "file_name TEXT NOT NULL,"
		+ "file_offset LONG NOT NULL,"
		+ "file_size LONG NOT NULL,"
		+ "file_path TEXT NOT NULL,"
		+ "mime_type TEXT NOT NULL,"
		+ "uin TEXT NOT NULL,"
		+ "device_name TEXT NOT NULL,"
		+ "finish_time INTEGER,"
		+ "transfer_type INTEGER NOT NULL CHECK (transfer_type IN (1, 2))"
		+ " )"
		+ ";")
		.toString();
	
	private final static String CREATE_WHITE_LIST_TABLE =
			"CREATE TABLE IF NOT EXISTS device_white_list(udn TEXT PRIMARY KEY,type INTEGER,name TEXT );";
	
	private final static String CREATE_HISTORY_TABLE =
			"CREATE TABLE IF NOT EXISTS device_history_list(udn TEXT PRIMARY KEY,type INTEGER,pinyin TEXT,name TEXT );";
	public DatabaseHelper(Context context) {
		super(context, "wifi_transfer_db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_FILE_TABLE);
		db.execSQL(CREATE_HISTORY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading keeps no data: both tables are dropped, then onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS wifi_transfer_file");
		db.execSQL("DROP TABLE IF EXISTS device_history_list");
		onCreate(db);
	}
}
