/*
 * Manages the app's working folder on external storage and opens files from it in other apps. A
 * lazily created singleton builds the folder path under the external storage root, creates the
 * folder, and keeps a sorted snapshot of the plain files directly inside it. Callers read that
 * snapshot by index and must call refresh after changing the folder by other means; the delete
 * methods that take a FileInfo refresh on their own. Static helpers compute directory sizes and
 * delete trees recursively, and per-account caches of friend avatars are placed and purged under
 * the same root. The nested FileViewer maps a file extension to a MIME type and the name of a
 * static intent builder, which it invokes by reflection to produce the VIEW intent that openFile
 * starts.
 */
package com.qq.wifi_transfer.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.FileNameComparator;
import com.qq.wifi_transfer.util.HashUtils;
import com.qq.wifi_transfer.widget.ToastBuilder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Holds one root path and the cached listing of that folder. Every instance method that lists or
 * deletes works relative to mRootPath, which setRootPath can change later.
 */
public class LocalFile {
	/**
	 * Relative folder that the constructor joins to the external storage root to form mRootPath.
	 */
	public static final String APP_PATH = "Tencent/wyFire";

	public static final String WX_CACHE_DIR = "tencent/MicroMsg/Camera";

	public static final String APP_UPDATE_PATH = "Tencent/wyFire/.update";

	/**
	 * Name of the avatar cache folder inside each account folder, laid out as
	 * root/<myUin>/qqfriends/.
	 */
	private static final String QQ_FRIENDS_DIR = "qqfriends";
	/**
	 * Absolute folder path. When the constructor builds it, it always ends with a slash, so
	 * callers may append names directly, as getFriendHeadImgPath does.
	 */
	private String mRootPath;
	// 储存文件名称及相关属性的列表
	private List<FileInfo> mData;

	/**
	 * Used only to load the string resources for the toasts in openFile; set by the first
	 * getInstance call.
	 */
	private WTApplication mApp = null;
	private static LocalFile sSingleInstance = null;

	private static final String TAG = "LocalFile";

	/**
	 * Normalises the root before appending APP_PATH: "/storage/emulated/0" becomes
	 * "/storage/emulated/0/Tencent/wyFire/", and an input that already ends in a slash gets no
	 * second one. init runs before refresh so the folder exists when it is first listed; if
	 * creation fails, list sees a non-folder and the snapshot is simply empty.
	 */
	private LocalFile(WTApplication app, String rootPath) {
		mApp = app;

		if (!rootPath.endsWith("/")) {
			rootPath += "/";
		}
		mRootPath = rootPath + APP_PATH + "/";
		init();
		refresh();
	}

	/**
	 * Creates the instance on first use from the external storage directory, and synchronized
	 * makes concurrent first calls build only one. The app passed on later calls is ignored,
	 * because the stored instance keeps the first one.
	 */
	public static synchronized LocalFile getInstance(WTApplication app) {
		if (sSingleInstance == null) {
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			sSingleInstance = new LocalFile(app, rootPath);
		}
		return sSingleInstance;
	}

	/**
	 * Drops the cached instance, so the next getInstance builds a new one, resolves the storage
	 * root again and rescans the folder.
	 */
	public static synchronized void clearAllInstance() {
		sSingleInstance = null;
	}

	/**
	 * Creates the root together with any missing parent folders.
	 */
	private void init() {
		File rootFile = new File(mRootPath);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
	}

	/**
	 * Null-safe, although after construction mData is always set, because refresh assigns a
	 * non-null list.
	 */
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	/**
	 * Returns null rather than throwing for any index outside 0..getCount()-1, for example -1 or
	 * getCount() itself.
	 */
	public FileInfo getFileInfo(int index) {
		if (mData != null && index >= 0 && index < getCount()) {
			return mData.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds the snapshot from disk and sorts it in place with FileNameComparator. An index
	 * obtained before this call may point to a different entry afterwards.
	 */
	public void refresh() {
		mData = getData();
		Collections.sort(mData, new FileNameComparator());
	}

	public String getCurrentName() {
		return null;
	}

	/**
	 * Returns the held list itself, so changes the caller makes are seen by getCount and
	 * getFileInfo until the next refresh replaces it.
	 */
	public List<FileInfo> getCurNodes() {
		return mData;
	}

	// 获取文件信息
	private List<FileInfo> getData() {
		// Passing true leaves out subfolders such as the per-account avatar folders, so only
		// entries directly in the root that are not folders appear.
		return list(mRootPath, true);
	}

	/**
	 * Sums file lengths recursively through every subfolder. listFiles yields null for a missing
	 * path or a plain file, which counts as 0. For a folder holding a 10-byte file and a subfolder
	 * with a 5-byte file, the result is 15.
	 */
	public long getDirSize(File dir) {
		long size = 0;
		File flist[] = dir.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getDirSize(flist[i]);

				} else {
					size = size + flist[i].length();

				}
			}
		}

		return size;
	}
	
	/**
    * 遍历本地文件夹，找到QQ头像缓存文件夹并删除其中的文件
    */
   public void deleteFriendsHeadFiles() {
	   // Walks the account folders under the root and empties the qqfriends folder of each. The
	   // qqfriends folder itself stays in place, because delFilesInDir removes only its children.
	   File currDir = new File(mRootPath);
       if (!currDir.exists()) {
           return;
       } else {
		   File[] dirs = currDir.listFiles(new FileFilter() {
			   @Override
			   public boolean accept(File pathname) {
				   // Only visible folders are scanned; hidden, dot-prefixed folders are skipped,
				   // and so are plain files.
				   if (pathname.isDirectory() && !pathname.isHidden()) {
					   return true;
				   } else {
					   return false;
				   }
			   };
		   });
		   if (dirs != null && dirs.length != 0) {
			   for (File dir : dirs) {
				   File friendsDir = new File(dir, QQ_FRIENDS_DIR);
				   if (friendsDir.exists()) {
					   // A failure in one account folder is logged, and the loop goes on with the
					   // next one.
					   try {
						   delFilesInDir(friendsDir.getAbsolutePath());
						   LoggerFactory.getLogger(TAG).info(
								   "delete qq friend cache dir:" + friendsDir.getAbsolutePath());
					   } catch (Exception e) {
						   LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
					   }
				   }
			   }
		   }
       }
   }

	/**
	 * 获取QQ好友头像缓存文件的路径
	 */
	public String getFriendHeadImgPath(long myUin, long friendsUin, long account, String url) {
		// 保存到SD卡上
		String savePath = mRootPath + myUin + "/" + QQ_FRIENDS_DIR + "/";

		// Creates root/<myUin>/qqfriends/ and any missing parents before the url is checked, so
		// the folder exists even when an empty string is returned.
		File savePathFile = new File(savePath);
		if (!savePathFile.exists()) {
			makeDir(savePath);
		}

		// When the url is null or empty, the result is an empty string, not null.
		String finalFileName = "";
		if (url == null || url.equals("")) {
			LoggerFactory.getLogger(TAG).debug("getFriendHeadImgPath:url invalid.");
		} else {
			// The file name is the MD5 digest of the url as returned by HashUtils.digestSafe,
			// appended to the account's cache folder.
			String digest = HashUtils.digestSafe(url, "MD5");
			finalFileName = savePath + digest;
		}

		return finalFileName;
	}

	/**
	 * Returns whether the folder exists after the attempt, which is also true when it already
	 * existed.
	 */
	private boolean makeDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			// The account folder above it may not exist yet either.
			file.mkdirs();
		}
		return file.exists();
	}

	/**
	 * Lists the direct children of filePath without descending. When atVisibleDirExist is true,
	 * subfolders are dropped and only other entries are kept; otherwise both kinds are returned. A
	 * path that is not a folder, or whose listing fails, yields an empty list rather than null,
	 * and hidden files are not filtered out.
	 */
	public List<FileInfo> list(String filePath, boolean atVisibleDirExist) {
		File file = null;
		List<FileInfo> nodes = new ArrayList<FileInfo>();
		file = new File(filePath);
		FileInfo node = null;
		if (file.isDirectory()) {
			String filename[] = file.list();
			File temp = null;
			if (filename != null) {
				for (int i = 0; i < filename.length; i++) {
					// filePath may already end in a slash, as mRootPath does; java.io.File
					// collapses the doubled separator.
					temp = new File(filePath + "/" + filename[i]);
					if (temp.isDirectory()) {
						if (!atVisibleDirExist) {
							node = new FileInfo(temp);
							nodes.add(node);
						}
					} else {
						node = new FileInfo(temp);
						nodes.add(node);

					}
				}
			}
		}
		return nodes;
	}

	public String getCurrentPath() {
		return mRootPath;
	}

	/**
	 * Looks only at direct children and counts only plain files, so a root that holds nothing but
	 * account folders still reports true. A null root or a failed listing also reports true.
	 */
	public boolean isDirEmpty() {
		boolean dirEmpty = true;
		if (mRootPath == null) {
			return dirEmpty;
		}
		File dir = new File(mRootPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return dirEmpty;
		}

		for (File file : files) {
			if (file.isFile()) {
				dirEmpty = false;
				break;
			}
		}

		return dirEmpty;
	}

	/**
	 * Builds the intent from the file's extension and starts it with the given context. An unknown
	 * extension and a missing handler app each show a toast, while any other failure is only
	 * logged.
	 */
	public void openFile(Context context, String filePath) {
		Intent intent = FileViewer.genIntentByFileType(context, filePath);
		if (intent != null) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String str = mApp.getString(R.string.open_file_activity_not_found);
				new ToastBuilder(context).setText(str).showOnUiThread();
			} catch (Exception e) {
				LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
			}
		} else {
			String str = mApp.getString(R.string.open_file_not_support);
			new ToastBuilder(context).setText(str).showOnUiThread();
		}

	}

	public static Intent getImageFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "image/*");
		return intent;
	}

	/**
	 * Deletes one entry by its srcPath and re-reads the snapshot only on success.
	 * java.io.File.delete fails on a folder that still has contents, so this does not remove
	 * trees.
	 */
	public boolean delFile(FileInfo info) {
		File file = new File(info.srcPath);
		boolean result = false;
		if (file.delete()) {
			result = true;
			refresh();
		}

		return result;
	}

	/**
	 * Same deletion as the boolean variant, but it reports 0 for success and -1 for failure.
	 */
	public int delFile(FileInfo info, WTApplication app) {
		int retCode = 0;
		File file = new File(info.srcPath);
		if (file.delete()) {
			retCode = 0;
			refresh();
		} else {
			retCode = -1;
		}

		return retCode;
	}

	/**
	 * Empties a folder by passing each child to deleteFiles while keeping the folder itself. A
	 * missing path or an empty folder returns at once.
	 */
	public static void delFilesInDir(String extStoragePath) {
		File currDir = new File(extStoragePath);
		if (!currDir.exists()) {
			return;
		} else {
			File[] files = currDir.listFiles();
			if (files == null || files.length == 0) {
				return;
			} else {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					if (file != null) {
						LoggerFactory.getLogger(TAG).debug("delFilesInDir:delete file or dir:" + file.getPath());
						deleteFiles(file.getPath());
					}
				}
			}
		}
	}

	/**
	 * Deletes a file, or a folder tree depth first: each child is removed recursively before the
	 * folder itself, because java.io.File.delete only removes empty folders. For a/b/c.txt it
	 * deletes c.txt, then b, then a.
	 */
	public static void deleteFiles(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			return;
		}

		// 这是一个文件夹
		if (!file.isFile()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();

				// 空文件夹
				if (files == null || files.length == 0) {
					file.delete();
					LoggerFactory.getLogger(TAG).debug("deleteFiles:delete empty dir:" + file.getPath());
					return;
				} else {
					for (File f : files) {
						File tmpFile = null;
						try {
							tmpFile = f;
						} catch (IndexOutOfBoundsException e1) {
							LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e1));
						}
						if (tmpFile != null) {
							deleteFiles(tmpFile.getPath());
						}
					}
				}
			}

			// Reached after every child has gone through deleteFiles, so the folder is expected to
			// be empty at this point.
			file.delete();
			LoggerFactory.getLogger(TAG).info("deleteFiles:delete dir:" + file.getPath());

		} else { // 如果是文件
			file.delete();
			LoggerFactory.getLogger(TAG).debug("deleteFiles:delete file:" + file.getPath());

		}
	}

	/**
	 * Removes only the child folders of dirPath, with all their contents, and leaves the plain
	 * files directly inside it alone. Each child is wrapped separately, so one failure does not
	 * stop the others.
	 */
	public static void deleteChildDirsInDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File tmpFile = files[i];
				if (tmpFile != null && !tmpFile.isFile()) {
					try {
						LoggerFactory.getLogger(TAG).debug(
								"deleteChildDirsInDir:delete dir:" + tmpFile.getPath());
						deleteFiles(tmpFile.getPath());
					} catch (Exception e) {
						LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
					}
				}
			}
		}
	}

	/**
	 * Unlike the constructor, this uses the path as given: APP_PATH is not appended and no
	 * trailing slash is added. Pass a path ending in a slash if getFriendHeadImgPath should
	 * produce separated paths. The snapshot is not refreshed here, so call refresh to list the new
	 * folder. Returns this for chaining.
	 */
	public LocalFile setRootPath(String rootPath) {
		if (!rootPath.equals(this.mRootPath)) {
			this.mRootPath = rootPath;
			File file = new File(mRootPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return this;
	}

	public String getRootPath() {
		return mRootPath;
	}

	/**
	 * Turns a file path into a VIEW intent. The extension selects a MimeMapObj, whose method name
	 * is resolved on this class by reflection and called with the MIME type and the path.
	 */
	public static class FileViewer {
		private static Map<String, MimeMapObj> generators = null;

		/**
		 * Pairs a MIME type with the name of a public static FileViewer method that takes (String
		 * mime, String path) and returns an Intent. A name that matches no such method makes the
		 * reflective call fail, and genIntentByFileType then returns null.
		 */
		public static class MimeMapObj {
			public MimeMapObj(String mime, String method) {
				this.mime = mime;
				this.method = method;
			}

			public String mime;
			public String method;
		}

		/**
		 * True when at least one activity answers the qqreader action with the default category.
		 */
		private static boolean checkQQReader(Context context) {
			Intent i = new Intent("android.intent.action.qqreader");
			List<ResolveInfo> rList = context.getPackageManager()
					.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			if ((rList != null) && (rList.size() > 0)) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Never returns null. When a qqreader handler exists, the intent uses that action;
		 * otherwise it is a plain VIEW. Both carry only a file Uri and the default category, with
		 * no MIME type and no NEW_TASK flag.
		 */
		public static Intent openWithQQReader(Context context,
				String fileName) {
			Intent i;
			if (checkQQReader(context)) {
				i = new Intent("android.intent.action.qqreader");
				File f = new File(fileName);
				Uri uri = Uri.fromFile(f);
				i.addCategory("android.intent.category.DEFAULT");
				i.setData(uri);
			} else {
				i = new Intent("android.intent.action.VIEW");
				File f = new File(fileName);
				Uri uri = Uri.fromFile(f);
				i.addCategory("android.intent.category.DEFAULT");
				i.setData(uri);
			}

			return i;
		}

		/**
		 * A chm file goes to openWithQQReader first, and every other extension goes through
		 * getGen. For "Report.PDF" the extension is "pdf", which gives application/pdf and
		 * getSimpleFileIntent. A name without a dot yields an empty extension, which has no table
		 * entry, so null is returned.
		 */
		public static Intent genIntentByFileType(Context context,
				String fileName) {
			String ext = getFileExt(fileName);
			if (ext == null) {
				return null;
			}

			if (ext.equals("chm")) {
				Intent i = openWithQQReader(context, fileName);
				if (i != null) {
					return i;
				}
			}

			MimeMapObj genFunc = getGen(ext);
			if (genFunc == null) {
				return null;
			} else {
				Intent intent = null;
				// Both arguments are Strings, so invokeStaticMethod looks for a method whose
				// parameters are (String, String).
				Object[] funcParams = { genFunc.mime, fileName };
				try {
					// the generator method is looked up by name and called with (mime, fileName)
					intent = (Intent) invokeStaticMethod(FileViewer.class,
							genFunc.method, funcParams);
				} catch (Exception e) {
					LoggerFactory.getLogger("LocalFile").warn(Log.getStackTraceString(e));
					intent = null;
				}
				return intent;
			}
		}

		/**
		 * Takes the parameter types from the runtime classes of args, so every argument must be
		 * non-null and the target must declare exactly those classes, not supertypes; getMethod
		 * also requires the target to be public. Any failure, including an
		 * InvocationTargetException that wraps the target's own exception, is thrown on through
		 * rethrow without being declared.
		 */
		public static Object invokeStaticMethod(java.lang.Class<?> cls,
				java.lang.String name, Object[] args) {
			try {
				java.lang.Class<?>[] argsType = new java.lang.Class<?>[args.length];

				for (int idx = 0, length = args.length; idx < length; ++idx) {
					argsType[idx] = args[idx].getClass();
				}

				java.lang.reflect.Method method = cls.getMethod(name, argsType);

				/* static invoke */
				return method.invoke(null, args);
			} catch (java.lang.Throwable exc) {
				throw rethrow(exc);
			}
		}

		/**
		 * Keys are stored in lower case, so the extension is lowered here too. A null result means
		 * the extension is unknown.
		 */
		public static MimeMapObj getGen(String type) {
			Map map = getGenMap();
			if (map == null) {
				return null;
			}
			return (MimeMapObj) map.get(type.toLowerCase());
		}

		/**
		 * Built on the first call and reused afterwards. Each entry maps a lower-case extension to
		 * its MIME type and the name of its intent builder.
		 */
		private static Map<String, MimeMapObj> getGenMap() {
			if (generators != null) {
				return generators;
			}
			generators = new HashMap();
			generators.put("htm", new MimeMapObj("text/html",
					"getHtmlFileIntent"));
			generators.put("html", new MimeMapObj("text/html",
					"getHtmlFileIntent"));

			generators.put("png", new MimeMapObj("image/png",
					"getSimpleFileIntent"));
			generators.put("jpg", new MimeMapObj("image/jpeg",
					"getSimpleFileIntent"));
			generators.put("gif", new MimeMapObj("image/gif",
					"getSimpleFileIntent"));
			generators.put("jpeg", new MimeMapObj("image/jpeg",
					"getSimpleFileIntent"));
			generators.put("ico", new MimeMapObj("image/vnd.microsoft.icon",
					"getSimpleFileIntent"));
			generators.put("bmp", new MimeMapObj("image/bmp",
					"getSimpleFileIntent"));

			generators.put("txt", new MimeMapObj("text/plain",
					"getSimpleFileIntent"));
			generators.put("ini", new MimeMapObj("text/plain",
					"getSimpleFileIntent"));
			generators.put("inf", new MimeMapObj("text/plain",
					"getSimpleFileIntent"));
			generators.put("log", new MimeMapObj("text/plain",
					"getSimpleFileIntent"));
			generators.put("csv", new MimeMapObj("text/csv",
					"getSimpleFileIntent"));

			generators.put("epub", new MimeMapObj("application/epub+zip",
					"getSimpleFileIntent"));
			generators.put("umd", new MimeMapObj("application/epub+zip",
					"getSimpleFileIntent"));

			generators.put("chm", new MimeMapObj("application/x-chm",
					"getSimpleFileIntent"));

			generators.put("mobi", new MimeMapObj(
					"application/x-mobipocket-ebook", "getSimpleFileIntent"));

			generators.put("3gp", new MimeMapObj("video/3gpp",
					"getVideoFileIntent"));
			generators.put("mpeg", new MimeMapObj("video/mpeg",
					"getVideoFileIntent"));
			generators.put("mpg", new MimeMapObj("video/mpeg",
					"getVideoFileIntent"));
			generators.put("mp4", new MimeMapObj("video/mp4",
					"getVideoFileIntent"));
			generators.put("mpg4", new MimeMapObj("video/mp4",
					"getVideoFileIntent"));
			generators.put("rm", new MimeMapObj("video/*", "getVideoFileIntent"));
			generators.put("rmvb", new MimeMapObj("video/vnd.rn-realvideo",
					"getVideoFileIntent"));
			generators.put("avi", new MimeMapObj("video/x-msvideo",
					"getVideoFileIntent"));
			generators.put("wmv", new MimeMapObj("video/x-ms-wmv",
					"getVideoFileIntent"));
			generators.put("wm", new MimeMapObj("video/x-ms-wm",
					"getVideoFileIntent"));
			generators.put("asf", new MimeMapObj("video/x-ms-asf",
					"getVideoFileIntent"));
			generators.put("mov", new MimeMapObj("video/quicktime",
					"getVideoFileIntent"));
			generators.put("qt", new MimeMapObj("video/quicktime",
					"getVideoFileIntent"));
			generators.put("flv", new MimeMapObj("video/*", "getVideoFileIntent"));
			generators.put("mkv", new MimeMapObj("video/*", "getVideoFileIntent"));

			generators.put("mp2", new MimeMapObj("audio/x-mpeg",
					"getAudioFileIntent"));
			generators.put("mp3", new MimeMapObj("audio/x-mpeg",
					"getAudioFileIntent"));
			generators.put("mpga", new MimeMapObj("audio/mpeg",
					"getAudioFileIntent"));
			generators.put("wma", new MimeMapObj("audio/x-ms-wma",
					"getAudioFileIntent"));
			generators.put("wav", new MimeMapObj("audio/x-wav",
					"getAudioFileIntent"));
			generators.put("ogg", new MimeMapObj("audio/*", "getAudioFileIntent"));
			generators.put("mid", new MimeMapObj("audio/midi",
					"getAudioFileIntent"));
			generators.put("midi", new MimeMapObj("audio/midi",
					"getAudioFileIntent"));

			generators.put("pdf", new MimeMapObj("application/pdf",
					"getSimpleFileIntent"));
			generators.put("ps", new MimeMapObj("application/postscript",
					"getSimpleFileIntent"));
			generators.put("eps", new MimeMapObj("application/postscript",
					"getSimpleFileIntent"));
			generators.put("ai", new MimeMapObj("application/postscript",
					"getSimpleFileIntent"));
			generators.put("doc", new MimeMapObj("application/msword",
					"getSimpleFileIntent"));
			generators.put("dot", new MimeMapObj("application/msword",
					"getSimpleFileIntent"));

			generators.put("xls", new MimeMapObj("application/vnd.ms-excel",
					"getSimpleFileIntent"));
			generators.put("rtf", new MimeMapObj("application/rtf",
					"getSimpleFileIntent"));
			generators.put("xla", new MimeMapObj("application/vnd.ms-excel",
					"getSimpleFileIntent"));
			generators.put("xlc", new MimeMapObj("application/vnd.ms-excel",
					"getSimpleFileIntent"));
			generators.put("xlm", new MimeMapObj("application/vnd.ms-excel",
					"getSimpleFileIntent"));
			generators.put("xlt", new MimeMapObj("application/vnd.ms-excel",
					"getSimpleFileIntent"));
			generators.put("xlw", new MimeMapObj("application/vnd.ms-excel",
					"getSimpleFileIntent"));

			generators.put("pps", new MimeMapObj(
					"application/vnd.ms-powerpoint", "getSimpleFileIntent"));
			generators.put("ppt", new MimeMapObj(
					"application/vnd.ms-powerpoint", "getSimpleFileIntent"));
			generators.put("pot", new MimeMapObj(
					"application/vnd.ms-powerpoint", "getSimpleFileIntent"));

			generators.put(
					"docx",
					new MimeMapObj(
							"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
							"getSimpleFileIntent"));
			generators.put("dotx", new MimeMapObj("application/msword",
					"getSimpleFileIntent"));

			generators.put(
					"xlsx",
					new MimeMapObj(
							"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
							"getSimpleFileIntent"));
			generators
					.put("xltx",
							new MimeMapObj(
									"application/vnd.openxmlformats-officedocument.spreadsheetml.template",
									"getSimpleFileIntent"));

			generators
					.put("pptx",
							new MimeMapObj(
									"application/vnd.openxmlformats-officedocument.presentationml.presentation",
									"getSimpleFileIntent"));
			generators
					.put("ppsx",
							new MimeMapObj(
									"application/vnd.openxmlformats-officedocument.presentationml.slideshow",
									"getSimpleFileIntent"));

			generators.put("msg", new MimeMapObj("application/vnd.ms-outlook",
					"getSimpleFileIntent"));
			generators.put("mpp", new MimeMapObj("application/vnd.ms-project",
					"getSimpleFileIntent"));

			generators.put("gz", new MimeMapObj("application/x-gzip",
					"getSimpleFileIntent"));
			generators.put("tgz", new MimeMapObj("application/x-compressed",
					"getSimpleFileIntent"));
			generators.put("tar", new MimeMapObj("application/x-tar",
					"getSimpleFileIntent"));
			generators.put("zip", new MimeMapObj("application/zip",
					"getSimpleFileIntent"));
			generators.put("rar", new MimeMapObj("application/rar",
					"getSimpleFileIntent"));

			generators.put("apk", new MimeMapObj(
					"application/vnd.android.package-archive",
					"getSimpleFileIntent"));

			return generators;
		}

		/**
		 * Takes everything after the last dot and lowers it: "archive.tar.gz" gives "gz", and "a."
		 * gives an empty string. Null, empty or dot-free input returns an empty string, never
		 * null.
		 */
		public static String getFileExt(String param) {
			String ext = "";
			if ((param != null) && (param.length() > 0)) {
				int n = param.lastIndexOf(".");
				if (n < 0) {
					return ext;
				}
				ext = param.substring(n + 1).toLowerCase();
			}
			return ext;
		}

		/**
		 * Builder used by most table entries: a VIEW intent with the default category and the file
		 * Uri typed by mimeType.
		 */
		public static Intent getSimpleFileIntent(String mimeType, String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			// NEW_TASK is required when starting an activity from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, mimeType);
			return intent;
		}

		public static Intent getHtmlFileIntent(String mimeType, String param) {
			Uri uri = Uri.parse(param).buildUpon()
					.encodedAuthority("com.android.htmlfileprovider")
					.scheme("content").encodedPath(param).build();
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(uri, mimeType);
			return intent;
		}

		public static Intent getAudioFileIntent(String mimeType, String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			// Unlike the simple intent, this one has no NEW_TASK flag and no DEFAULT category.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("oneshot", 0);
			intent.putExtra("configchange", 0);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, mimeType);
			return intent;
		}

		/**
		 * Built the same way as getAudioFileIntent, with CLEAR_TOP and the same two integer
		 * extras.
		 */
		public static Intent getVideoFileIntent(String mimeType, String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("oneshot", 0);
			intent.putExtra("configchange", 0);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, mimeType);
			return intent;
		}

		/**
		 * The extension table cannot select these one-argument builders, because the reflective
		 * lookup asks for two String parameters. Each one sets a fixed MIME type, the default
		 * category and NEW_TASK on a file Uri.
		 */
		public static Intent getWordFileIntent(String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "application/msword");
			return intent;
		}

		public static Intent getExcelFileIntent(String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "application/vnd.ms-excel");
			return intent;
		}

		public static Intent getPptFileIntent(String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			return intent;
		}

		public static Intent getOffice2007FileIntent(String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri,
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			return intent;
		}

		public static Intent getApkFileIntent(String param) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			return intent;
		}

		// rethrows any throwable unchecked, without wrapping it
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			// The cast to the type parameter is erased at runtime, so the original throwable
			// propagates unchanged. The declared RuntimeException return type only lets callers
			// write throw in front of the call.
			throw (T) thrown;
		}
	}
}
