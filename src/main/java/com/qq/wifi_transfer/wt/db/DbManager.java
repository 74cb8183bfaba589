/*
 * Lazily created singleton that wraps DatabaseHelper and maps rows of the device history and
 * transferred-file tables to DeviceInfo and TransferFileInfo objects. Public methods build
 * ContentValues or column lists and go through four private helpers, which catch and log every
 * exception and return -1 or a null cursor instead of throwing. Results therefore signal failure
 * by value, and callers check those values rather than catching. The only shared state is the one
 * helper, so all callers use the same database file.
 */
package com.qq.wifi_transfer.wt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * 数据管理器
 */
public final class DbManager {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DbManager instance;
	
	private DatabaseHelper dbHelper;
	
	private DbManager() {
		// Uses the application context, so the helper does not hold on to any shorter-lived
		// context.
		this.dbHelper = new DatabaseHelper(WTApplication.getContext());
	}
	
    /**
     * Synchronized on the class so two threads calling at once cannot each build a separate
     * instance.
     */
    public synchronized static DbManager getInstance() {
    	if (DbManager.instance == null) {
    		DbManager.instance = new DbManager();
    	}
    	return DbManager.instance;
    }
    
    /**
     * 添加一个设备到历史列表
     * @param di
     * @return long  -1添加失败
     */
    public final long addDeviceToHistory(DeviceInfo di) {
    	// Stays -1 for a null device; otherwise it is the new row id, or -1 when the insert fails,
    	// for example when the udn is already stored, since udn is the primary key.
    	long result = -1;
    	if (di == null) {
    		LoggerFactory.getLogger("DBManager").warn("addDeviceToHistoryList: di == null");
    	} else {
	        ContentValues cv = new ContentValues();
	        cv.put("udn", di.getUdn());
	        cv.put("type", di.getType());
	        cv.put("name", di.getName());
	        cv.put("pinyin", di.getPinyin());
	        result = this.insertRow("device_history_list", cv);
    	}
        return result;
    }

    /**
     * 从历史列表中删除指定设备
     * @param udn
     * @return int -1未删除任何设备
     */
    public final int deleteDeviceFromHistory(String udn) {
    	int result = -1;
    	// A null or empty udn skips the database and returns -1; otherwise the result is the
    	// number of rows deleted, which is 0 when no row matched.
    	if (udn != null && !udn.equals("")) {
	        result = this.deleteRows("device_history_list", "udn=?", new String[] { udn });
    	}
        return result;
    }
    
    /**
     * 更新历史列表中指定设备
     * @param di
     * @return int -1未更新任何设备
     */
    public final int updateDeviceInHistory(DeviceInfo di) {
    	int result = -1;
    	if (di == null) {
    		LoggerFactory.getLogger("DBManager").warn("updateDeviceFromHistoryList: di == null");
    	} else {
	        ContentValues cv = new ContentValues();
	        cv.put("udn", di.getUdn());
	        cv.put("type", di.getType());
	        cv.put("name", di.getName());
	        cv.put("pinyin", di.getPinyin());
	        // Matches on the device's own udn, so the row keeps its key and only type, name and
	        // pinyin actually change; the result is 0 if no row has that udn.
	        result = this.updateRows("device_history_list", cv, "udn=?", new String[] { di.getUdn() });
    	}
        return result;
    }
    
    /**
     * 获取历史设备列表
     * @return List<DeviceInfo>
     */
    public final List<DeviceInfo> getDeviceHistoryList() {
    	String[] columns = new String[] {
	        "udn",
	        "type",
	        "name",
	        "pinyin"
    		};
    	// Always returned, never null: it stays empty when the query fails or the table has no
    	// rows.
    	List<DeviceInfo> dil = new ArrayList<DeviceInfo>();
        Cursor c = this.queryRows("device_history_list", columns, null, null, null);
        if (c != null) {
            try {
        		String udn = null;
        		int type = -1;
        		String name = null;
        		String pinyin = null;
            	// Cursor indexes 0 to 3 follow the order of the columns array above, so the two
            	// must be changed together.
            	while (c.moveToNext()) {
	                udn = c.getString(0);
	                type = c.getInt(1);
	                name = c.getString(2);
	                pinyin = c.getString(3);
	                DeviceInfo mdi = new DeviceInfo();
	                mdi.setUdn(udn);
	                mdi.setType(type);
	                mdi.setName(name);
	                mdi.setPinyin(pinyin);
	                // Every device read from this table is flagged as being in the history list.
	                mdi.setInHistoryList(true);
	                dil.add(mdi);
            	}
            } catch (Exception e) {
            	LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
            } finally {
                c.close();
            }
        }
        return dil;
    }
    
    /**
     * 删除数据库中选中的文件
     * fileIds传递的是文件唯一id集合
     */
    public final void deleteSelectedFiles(List<String> fileIds) {
        if (fileIds != null && fileIds.size() != 0) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // All deletes run in one transaction: if any of them throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every delete in the batch.
            db.beginTransaction();
            try {
                for (String file_uuid : fileIds) {
                    db.delete("wifi_transfer_file", "file_uuid=?", new String[]{file_uuid});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
            }
            db.endTransaction();
            // The handle is closed after each batch; the helper reopens it on the next
            // getWritableDatabase call.
            db.close();
        } else {
        	LoggerFactory.getLogger("DBManager").info("fileList is null in function deleteSelectFiles");
        }
    }
    
    /**
     * 从数据库中查询文件并返回文件列表：按完成时间排序
     */
    public final List<TransferFileInfo> getTransferFileInfoList() {
    	String[] columns = new String[] {
    	        "file_uuid as _id",
    	        "transfer_type",
    	        "file_name",
    	        "finish_time",
    	        "file_path",
    	        "file_size",
    	        "file_offset"
        	};
    		// Only rows with uin "10000" and transfer_type 1 are returned.
    		String selection  = "uin=? AND transfer_type=?";
    		String[] selectionArgs = new String[] {"10000",
    				String.valueOf(1)};
    		// Newest finish first; rows whose finish_time is NULL sort last under DESC in SQLite.
    		String sortOrder = "finish_time DESC,uin ASC";
    		List<TransferFileInfo> fil = new ArrayList<TransferFileInfo>();
            Cursor c = this.queryRows("wifi_transfer_file", columns, selection, selectionArgs, sortOrder);
            if (c != null) {
            	try {
            		TransferFileInfo tfi = null;
                	while (c.moveToNext()) {
		                // Indexes follow the columns array: 0 is file_uuid aliased as _id, and 4
		                // is file_path.
		                String file_uuid = c.getString(0);
		                String file_path = c.getString(4);
		                int transfer_type = c.getInt(1);
		                String file_name = c.getString(2);
		                // getLong returns 0 for a NULL finish_time.
		                long finish_time = c.getLong(3);
		                long file_size = c.getLong(5);
		                long file_offset = c.getLong(6);
		                tfi = new TransferFileInfo();
		                tfi.fileUuid = file_uuid;
		                tfi.filePath = file_path;
		                tfi.transferType = transfer_type;
		                tfi.fileName = file_name;
		                tfi.finishTime = finish_time;
		                tfi.fileSize = file_size;
		                tfi.fileOffset = file_offset;
		                fil.add(tfi);
                	}
                } catch (Exception e) {
                	LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
                } finally {
                    c.close();
                }
            } else {
            	LoggerFactory.getLogger("DBManager").warn("getTransferFileInfoList cursor return null.");
            }
            return fil;
    }

    /**
     * Returns the row id, or -1 when insert reports an error or an exception is caught and logged.
     */
    private long insertRow(String table, ContentValues cv) {
    	long result = -1;
    	try {
    		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    		result = db.insert(table, null, cv) ;
    	} catch (SQLiteException e) {
    		LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
    	} catch (Exception e) {
    		LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
    	}
		return result;
	}

	private int deleteRows(String table, String whereClause, String[] whereArgs) {
    	int result = -1;
    	try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();			
			result = db.delete(table, whereClause, whereArgs);
    	} catch (SQLiteException e) {
    		LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
    	} catch (Exception e) {
    		LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
    	}
		return result;
	}

	/**
	 * Returns null on failure; when it does return a cursor, the caller must close it.
	 */
	private Cursor queryRows(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
    	Cursor result = null;
    	try {
	    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
	    	result = db.query(table, columns, selection, selectionArgs, null, null, sortOrder);
    	} catch (SQLiteException e) {
    		LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
    	} catch (Exception e) {
    		LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
    	}
		return result;
	}

	/**
	 * Returns the number of rows changed, or -1 when an exception is caught and logged.
	 */
	private int updateRows(String table, ContentValues cv, String whereClause, String[] whereArgs) {
		int result = -1;
		try {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			result = db.update(table, cv, whereClause, whereArgs);
		} catch (SQLiteException e) {
			LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
		} catch (Exception e) {
			LoggerFactory.getLogger("DBManager").warn(android.util.Log.getStackTraceString(e));
		}
		return result;
	}
}
