/*
 * Defines the statistics database: its file name, its version, two table names, the column names,
 * and the CREATE statements that SQLiteOpenHelper runs when the database is first created.
 * StatisticsDataDAO opens the database through this helper and uses these constants for every
 * insert, query and delete. A version change goes through onUpgrade, which rebuilds only the 71
 * table.
 */
package com.qq.wifi_transfer.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsDataDbHelper extends SQLiteOpenHelper{

	//DB信息
	public static final String DB_NAME = "statistics_db";
	public static final int DB_VERSION = 1;
	public static final String DB_71_TABLE_NAME = "statistics_71_tb";
	public static final String DB_MM_TABLE_NAME = "statistics_mm_tb";
	
	//列名
	public static final String COLUMNS_ID = "_id";
	public static final String COLUMNS_ACT_ID = "act_id"; 
	public static final String COLUMNS_OP_ID = "op_id"; 	//上报操作编号
	public static final String COLUMNS_SERVICE_ID = "service_id";
	public static final String COLUMNS_FILE_CNT  = "file_cnt";
	public static final String COLUMNS_FILE_SIZE = "file_size";
	public static final String COLUMNS_DIR_CNT  = "dir_cnt";
	public static final String COLUMNS_INT_EXT1  = "int_ext1";
	/**
	 * The int_ext3-5 and str_ext7-10 columns exist in the 71 table, but the DAO neither writes nor
	 * reads them, so they stay NULL.
	 */
	public static final String COLUMNS_INT_EXT3  = "int_ext3";
	public static final String COLUMNS_INT_EXT4  = "int_ext4";
	public static final String COLUMNS_INT_EXT5  = "int_ext5";
	public static final String COLUMNS_STR_EXT2  = "str_ext2";
	public static final String COLUMNS_STR_EXT6  = "str_ext6";
	public static final String COLUMNS_STR_EXT7  = "str_ext7";
	public static final String COLUMNS_STR_EXT8  = "str_ext8";
	public static final String COLUMNS_STR_EXT9  = "str_ext9";
	public static final String COLUMNS_STR_EXT10  = "str_ext10";
	
	//字段信息
	public static final String COLUMNS_MM_COMMAND_ID = "command_id";				//请求命令标识
	public static final String COLUMNS_MM_RESULT_CODE = "result_code";			//请求返回code
	public static final String COLUMNS_MM_OPT_TIME = "opt_time";					//请求发生的起始时间
	public static final String COLUMNS_MM_COST_TIME = "cost_time";				//请求总耗时
	public static final String COLUMNS_MM_NET_TYPE = "net_type";					//1-2G, 2-3G, 3-wifi, 4-wired
	public static final String COLUMNS_MM_REQ_SIZE = "req_size";					//请求发送数据大小。
	public static final String COLUMNS_MM_RSP_SIZE = "rsp_size";					//收到请求的数据大小。
	public static final String COLUMNS_MM_DETAIL = "detail";						//备注。
	
	
	
	/**
	 * IF NOT EXISTS lets onUpgrade call onCreate again without failing on the table it did not
	 * drop.
	 */
	private final String CREATE_71_SQL =new StringBuffer()
	.append("CREATE TABLE IF NOT EXISTS ")
	.append(DB_71_TABLE_NAME)
	.append(" (")
	.append(COLUMNS_ID + " INTEGER PRIMARY KEY,")
	.append(COLUMNS_ACT_ID + " INTEGER,")
	.append(COLUMNS_OP_ID + " INTEGER,")	 
	.append(COLUMNS_SERVICE_ID + " INTEGER,")
	.append(COLUMNS_FILE_CNT + " INTEGER,")
	.append(COLUMNS_FILE_SIZE + " INTEGER,")
	.append(COLUMNS_DIR_CNT + " INTEGER,")
	.append(COLUMNS_INT_EXT1 + " INTEGER,")
	.append(COLUMNS_STR_EXT2 + " TEXT,")
	.append(COLUMNS_INT_EXT3 + " INTEGER,")
	.append(COLUMNS_INT_EXT4 + " INTEGER,")
	.append(COLUMNS_INT_EXT5 + " INTEGER,")
	.append(COLUMNS_STR_EXT6 + " TEXT,")
	.append(COLUMNS_STR_EXT7 + " TEXT,")
	.append(COLUMNS_STR_EXT8 + " TEXT,")
	.append(COLUMNS_STR_EXT9 + " TEXT,")
	.append(COLUMNS_STR_EXT10 + " TEXT);")
	.toString();
	
	
	
	private final String CREATE_MM_SQL =new StringBuffer()
	.append("CREATE TABLE IF NOT EXISTS ")
	.append(DB_MM_TABLE_NAME)
	.append(" (")
	.append(COLUMNS_ID + " INTEGER PRIMARY KEY,")
	.append(COLUMNS_MM_COMMAND_ID + " TEXT,")
	.append(COLUMNS_MM_RESULT_CODE + " TEXT,")
	.append(COLUMNS_MM_OPT_TIME + " INTEGER,")
	.append(COLUMNS_MM_COST_TIME + " INTEGER,")
	.append(COLUMNS_MM_NET_TYPE + " INTEGER,")
	.append(COLUMNS_MM_REQ_SIZE + " INTEGER,")
	.append(COLUMNS_MM_RSP_SIZE + " INTEGER,")
	.append(COLUMNS_MM_DETAIL + " TEXT);")
	.toString();


	
	public StatisticsDataDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The name and version arguments are ignored. This constructor always opens DB_NAME at
	 * DB_VERSION and passes only the cursor factory through.
	 */
	public StatisticsDataDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_71_SQL);
		db.execSQL(CREATE_MM_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 71 table is dropped, so its stored items are lost while the MM table and its
		// rows are kept. onCreate then recreates the 71 table and skips the existing MM table.
		if (oldVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_71_TABLE_NAME);
			onCreate(db);
		}
	}
}
