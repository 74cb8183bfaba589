/*
 * Persists statistics items in two SQLite tables and reads them back in batches for upload: op
 * items go to the 71 table and request-success (MM) items go to the MM table. One writable
 * database is opened in the constructor and reused by every call. Reads return at most
 * MAX_REPORT_ITEM_NUM rows keyed by the _id row id. Those keys are what the delete methods take
 * once a batch has been handled. Inserts and deletes are synchronized on this DAO, while the two
 * read methods are not.
 */
package com.qq.wifi_transfer.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class StatisticsDataDAO {
	
	/**
	 * Upper bound on rows per read. It becomes the count in the "0, 100" limit clause, so draining
	 * 250 stored rows takes three read-and-delete rounds.
	 */
	public static final int MAX_REPORT_ITEM_NUM = 100;
	private SQLiteDatabase mDB = null;

	
	public StatisticsDataDAO(Context context){
		// The helper creates both tables on first open. getWritableDatabase throws if the database
		// cannot be opened, which makes construction fail.
		mDB = new StatisticsDataDbHelper(context).getWritableDatabase();
	}
	
	
	//插入一条操作数据
	synchronized public long insertOpItem(StatisticsJsonProto.StatisticsReportItem item) {

		// Only the columns set here are stored, so the table's extra int_ext3-5 and str_ext7-10
		// columns stay NULL. _id is not given, so SQLite assigns a new row id; insert returns that
		// id, or -1 on failure.
		ContentValues values = new ContentValues();
		values.put(StatisticsDataDbHelper.COLUMNS_ACT_ID, Integer.valueOf(item.act_id));
		values.put(StatisticsDataDbHelper.COLUMNS_OP_ID, Integer.valueOf(item.op_id));
		values.put(StatisticsDataDbHelper.COLUMNS_SERVICE_ID, Integer.valueOf(item.service_id));
		values.put(StatisticsDataDbHelper.COLUMNS_FILE_CNT, Integer.valueOf(item.file_cnt));
		values.put(StatisticsDataDbHelper.COLUMNS_FILE_SIZE, Long.valueOf(item.file_size));
		values.put(StatisticsDataDbHelper.COLUMNS_DIR_CNT, Integer.valueOf(item.dir_cnt));
		values.put(StatisticsDataDbHelper.COLUMNS_INT_EXT1, Long.valueOf(item.int_ext1));
		values.put(StatisticsDataDbHelper.COLUMNS_STR_EXT2, item.str_ext2);
		values.put(StatisticsDataDbHelper.COLUMNS_STR_EXT6, item.str_ext6);

		return mDB.insert(StatisticsDataDbHelper.DB_71_TABLE_NAME, null, values);
	}
	
	//插入一条请求成功率数据
	synchronized public long insertMMItem(StatisticsJsonProtoForMM.StatisticsBaseReportItem item) {

		ContentValues values = new ContentValues();
		values.put(StatisticsDataDbHelper.COLUMNS_MM_COMMAND_ID, item.command_id);
		values.put(StatisticsDataDbHelper.COLUMNS_MM_RESULT_CODE, item.result_code);
		values.put(StatisticsDataDbHelper.COLUMNS_MM_OPT_TIME, item.opt_time);
		values.put(StatisticsDataDbHelper.COLUMNS_MM_COST_TIME, item.cost_time);
		values.put(StatisticsDataDbHelper.COLUMNS_MM_NET_TYPE, item.net_type);
		values.put(StatisticsDataDbHelper.COLUMNS_MM_REQ_SIZE, item.req_size);
		values.put(StatisticsDataDbHelper.COLUMNS_MM_RSP_SIZE, item.rsp_size);
		values.put(StatisticsDataDbHelper.COLUMNS_MM_DETAIL, item.detail);

		return mDB.insert(StatisticsDataDbHelper.DB_MM_TABLE_NAME, null, values);
	}
	
	
	
	
	//删除一条操作数据
	synchronized public void deleteOpItem(long id) {
		// The id is bound as a selection argument. Deleting an id that no longer exists removes
		// nothing and is not an error.
		mDB.delete(StatisticsDataDbHelper.DB_71_TABLE_NAME,
				StatisticsDataDbHelper.COLUMNS_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	//删除一条请求成功率数据
	synchronized public void deleteMMItem(long id) {
		mDB.delete(StatisticsDataDbHelper.DB_MM_TABLE_NAME,
				StatisticsDataDbHelper.COLUMNS_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	
	synchronized public void deleteOpItems(Collection<Long> deleteList) {
		String selection = createInSelection(deleteList);
        mDB.delete(StatisticsDataDbHelper.DB_71_TABLE_NAME, selection, null);
    }
	
	
	synchronized public void deleteMMItems(Collection<Long> deleteList) {
		String selection = createInSelection(deleteList);
        mDB.delete(StatisticsDataDbHelper.DB_MM_TABLE_NAME, selection, null);
    }
	
	/**
	 * Builds an _id IN clause with each id quoted as a literal: ids 3 and 7 give "_id IN (  '3' ,
	 * '7' ) ". The closing parenthesis is appended with the last id, so the clause is complete
	 * only for a non-empty collection.
	 */
	private String createInSelection(Collection<Long> deleteList) {
		Iterator<Long> iterIDs = deleteList.iterator(); 
		String selection = StatisticsDataDbHelper.COLUMNS_ID + " IN ( ";
		while (iterIDs.hasNext()) {  
			Long id = iterIDs.next();  
		    if( iterIDs.hasNext() ){
		    	selection += " '"+ id +"' , ";
		    }else{
		    	selection += " '"+ id +"' ) ";
		    }	    
		}  
		return selection;
	}
	
	
	

	//获取操作数据
	public LinkedHashMap<Long, StatisticsJsonProto.StatisticsReportItem> getOpItems(){
		String columns[] = {StatisticsDataDbHelper.COLUMNS_ID, StatisticsDataDbHelper.COLUMNS_SERVICE_ID, 
							StatisticsDataDbHelper.COLUMNS_ACT_ID, StatisticsDataDbHelper.COLUMNS_OP_ID,
							StatisticsDataDbHelper.COLUMNS_FILE_CNT, StatisticsDataDbHelper.COLUMNS_FILE_SIZE,
							StatisticsDataDbHelper.COLUMNS_DIR_CNT,
							StatisticsDataDbHelper.COLUMNS_INT_EXT1,
							StatisticsDataDbHelper.COLUMNS_STR_EXT2,
							StatisticsDataDbHelper.COLUMNS_STR_EXT6};
		// The limit "0, 100" means offset 0 and at most 100 rows. With no ORDER BY, rows come back
		// in whatever order SQLite returns them.
		Cursor cursor = mDB.query(StatisticsDataDbHelper.DB_71_TABLE_NAME, columns, null, null, null, null,
				null,"0, " + MAX_REPORT_ITEM_NUM);

		LinkedHashMap<Long, StatisticsJsonProto.StatisticsReportItem> satatisticsList = new LinkedHashMap<Long, StatisticsJsonProto.StatisticsReportItem>();
		while (cursor.moveToNext()) {

			StatisticsJsonProto.StatisticsReportItem sItem = new StatisticsJsonProto.StatisticsReportItem();

			// These indexes follow the columns array above, not the table layout, so reordering
			// that array means changing these getters too.
			long id = cursor.getLong(0);
			sItem.service_id = cursor.getInt(1);
			sItem.act_id = cursor.getInt(2);
			sItem.op_id = cursor.getInt(3);
			sItem.file_cnt = cursor.getInt(4);
			sItem.file_size = cursor.getLong(5);
			sItem.dir_cnt = cursor.getInt(6);
			sItem.int_ext1 = cursor.getLong(7);
			sItem.str_ext2  = cursor.getString(8);
			sItem.str_ext6  = cursor.getString(9);

			// The LinkedHashMap keeps cursor order, and the _id key lets the caller delete exactly
			// the rows it uploaded.
			satatisticsList.put(id, sItem);
		}
		cursor.close();
		return satatisticsList;
	}
	
	// 获取请求成功率数据
	public LinkedHashMap<Long, StatisticsJsonProtoForMM.StatisticsBaseReportItem> getMMItems() {
		// A null column list selects every MM column, so values are read by name through
		// getColumnIndex rather than by position.
		Cursor cursor = mDB.query(StatisticsDataDbHelper.DB_MM_TABLE_NAME, null, null, null, null,
				null,null, "0, " + MAX_REPORT_ITEM_NUM);

		LinkedHashMap<Long, StatisticsJsonProtoForMM.StatisticsBaseReportItem> satatisticsList = new LinkedHashMap<Long, StatisticsJsonProtoForMM.StatisticsBaseReportItem>();
		while (cursor.moveToNext()) {

			StatisticsJsonProtoForMM.StatisticsBaseReportItem sItem = new StatisticsJsonProtoForMM.StatisticsBaseReportItem();

			long id = cursor.getLong(cursor.getColumnIndex(StatisticsDataDbHelper.COLUMNS_ID));
			sItem.command_id = cursor.getString(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_COMMAND_ID));
			sItem.result_code = cursor.getInt(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_RESULT_CODE));
			sItem.opt_time = cursor.getString(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_OPT_TIME));
			sItem.cost_time = cursor.getInt(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_COST_TIME));
			sItem.net_type = cursor.getInt(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_NET_TYPE));
			sItem.req_size = cursor.getInt(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_REQ_SIZE));
			sItem.rsp_size = cursor.getInt(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_RSP_SIZE));
			sItem.detail = cursor.getString(cursor
					.getColumnIndex(StatisticsDataDbHelper.COLUMNS_MM_DETAIL));

			satatisticsList.put(id, sItem);
		}
		cursor.close();
		return satatisticsList;
	}

}
