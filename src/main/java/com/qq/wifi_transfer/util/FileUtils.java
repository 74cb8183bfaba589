/*
 * Helpers for the file list: readable sizes, icon paths chosen by extension and transfer state,
 * bitmap loading from assets into ImageView backgrounds, and the next "name(n).ext" for a
 * duplicate file. Icon lookup goes through the shared FileIcons table. Extension matching goes
 * through getFileExtension, so it ignores case. Decoded bitmaps are kept in a static map of weak
 * references that every caller shares.
 */
package com.qq.wifi_transfer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.qq.wifi_transfer.api.FileInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

public final class FileUtils
{

  private static FileIcons iconTable = FileIcons.getInstance();

  // 记录已经绘制的图片
  private static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

  // 格式化文件大小
  public static String formatSize(long size)
  {
    String s = "";
    // Sizes up to and including 1024 bytes show as "0KB" or "1KB", and negative sizes return an
    // empty string. Units are powers of 1024 and a trailing ".0" is dropped, so 2048 gives "2KB"
    // and 1536 gives "1.5KB".
    if (size == 0)
    {
      return "0KB";
    }
    else if (size <= 1024)
    {
      return "1KB";
    }
    else if (size >= (1024 * 1024 * 1024))
    {
      s += roundToTwoDecimals(((double) size) / 1024 / 1024 / 1024);
      if (s.endsWith(".0"))
        s = s.replace(".0", "");

      s += "GB";
    }
    else if (size >= 1024 * 1024)
    {
      // From 1000 MiB the next unit is used, which keeps the shown number under four digits. For
      // example, 1,048,576,000 bytes shows as "0.98GB" instead of "1000MB". The KB branch below
      // does the same at 1000 KiB.
      if (size >= (1024 * 1024 * 1000))
      {
        s += roundToTwoDecimals(((double) size) / 1024 / 1024 / 1024);
        if (s.endsWith(".0"))
          s = s.replace(".0", "");

        s += "GB";
      }
      else
      {
        s += roundToTwoDecimals(((double) size) / 1024 / 1024);
        if (s.endsWith(".0"))
        {
          s = s.replace(".0", "");
        }
        s += "MB";
      }
    }
    else if (size >= 1024)
    {
      if (size >= (1024 * 1000))
      {
        s += roundToTwoDecimals(((double) size) / 1024 / 1024);
        if (s.endsWith(".0"))
          s = s.replace(".0", "");

        s += "MB";
      }
      else
      {
        s += roundToTwoDecimals(((double) size) / 1024);
        if (s.endsWith(".0"))
          s = s.replace(".0", "");

        s += "KB";
      }
    }
    else
    {
      s = "";
    }
    return s;
  }

  // 保留到小数点之后两位
  private static double roundToTwoDecimals(double d)
  {
    // The value is formatted with exactly two decimals and parsed back. The integer part uses '#',
    // so 0.9765625 formats as ".98" and parses to 0.98. If parsing fails, the unrounded value is
    // returned.
    DecimalFormat df = new DecimalFormat("########.00");
    String s = df.format(d);
    try
    {
      return Double.parseDouble(s);
    }
    catch (NumberFormatException ne)
    {
      LoggerFactory.getLogger("Formater").warn(Log.getStackTraceString(ne));
      return d;
    }
  }

  /**
   * Directories get the folder icon. A file gets the damaged icon when its extension is "tdl" or
   * when curSize is still below fileSize. Otherwise the icon comes from the FileIcons table, with
   * ico_normal.png for extensions the table does not have.
   */
  public static String getIconPath(FileInfo file)
  {
    String iconPath = "";
    if (file.isDir())
    {
      if (file.getName().equals(".."))
      {
        iconPath = "img/ico_folder.png";
      }
      else
      {
        if (file.parentPath != null)
        {
          String[] cur_dir_names = file.parentPath.replace("//", "/").split("/");
        }
        iconPath = "img/ico_folder.png";
      }
    }
    else
    {
      String ext = FileUtils.getFileExtension(file.getName());
      if (ext.equals("tdl"))
      {
        iconPath = "img/ico_damaged.png";
      }
      else
      {
        if (file.curSize < file.fileSize)
        {
          // 文件未接收完成，使用损坏文件图标
          iconPath = "img/ico_damaged.png";
        }
        else
        {
          if (iconTable.hasIcon(ext))
            iconPath = "img/" + iconTable.getIcon(ext);
          else
            iconPath = "img/ico_normal.png";
        }
      }
    }
    return iconPath;
  }

  /**
   * Returns the lowercase text after the last dot: "Photo.JPG" gives "jpg" and "archive.tar.gz"
   * gives "gz". A null name, a name without a dot, or a name ending in a dot gives "".
   */
  public static String getFileExtension(String filename)
  {
    String ext = "";
    if (filename != null)
    {
      int pos = filename.lastIndexOf(".");
      if (pos != -1)
      {
        ext = filename.substring(pos + 1).toLowerCase();
      }
    }
    return ext;
  }

  /**
   * Entries are keyed by the trimmed name and hold weak references, so the garbage collector may
   * clear a bitmap. A cleared entry makes the asset decode again, and the new bitmap replaces the
   * entry. OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be logged
   * instead of propagating.
   */
  public static void setAssetBackground(Context context, ImageView imgview, String name)
  {
    try
    {
      Bitmap bmp = null;
      if (bitmapCache.containsKey(name))
      {
        WeakReference<Bitmap> currentBitmap = bitmapCache.get(name.trim());
        if (currentBitmap != null && currentBitmap.get() != null)
        {
          imgview.setBackgroundDrawable(new BitmapDrawable(currentBitmap.get()));
          return;
        }
      }

      InputStream input = context.getAssets().open(name);
      BufferedInputStream bufferStream = new BufferedInputStream(input);
      bmp = BitmapFactory.decodeStream(bufferStream);
      imgview.setBackgroundDrawable(new BitmapDrawable(bmp));
      bitmapCache.put(name.trim(), new WeakReference<Bitmap>(bmp));
      if (input != null)
      {
        input.close();
      }
      bufferStream.close();
    }
    catch (Exception e)
    {
      LoggerFactory.getLogger("Error reading file").error(e.toString());
    }
    catch (OutOfMemoryError e)
    {
      LoggerFactory.getLogger("Formater").warn(Log.getStackTraceString(e));
    }
  }

  /**
   * Applies the same extension rules as getIconPath to a bare name, without the directory and
   * incomplete-transfer checks.
   */
  public static String getIconPathForName(String fileName)
  {
    String iconPath = "";
    String ext = FileUtils.getFileExtension(fileName);
    if (ext.equals("tdl"))
    {
      iconPath = "img/ico_damaged.png";
    }
    else
    {
      if (iconTable.hasIcon(ext))
        iconPath = "img/" + iconTable.getIcon(ext);
      else
        iconPath = "img/ico_normal.png";
    }
    return iconPath;
  }

  /**
   * Builds the next copy name by incrementing a trailing "(n)" before the extension, or by
   * appending "(1)" when there is none. Examples: "a(2).txt" gives "a(3).txt", "a.txt" gives
   * "a(1).txt", and "notes" gives "notes(1)".
   */
  public static String getDuplicateName(String fileName)
  {

    int pos1 = fileName.lastIndexOf(".");
    String postfix = "";
    if (pos1 != -1)
    {
      postfix = fileName.substring(pos1);
    }

    int pos2 = fileName.lastIndexOf(".");
    String filePrefix = "";
    if (pos2 != -1)
    {
      filePrefix = fileName.substring(0, pos2);
    }
    else
    {
      filePrefix = fileName;
    }

    // The pattern needs at least one character before the bracket, so "(3).txt" gives "(3)(1).txt"
    // and ".bashrc", whose prefix is empty, gives "(1).bashrc". A count beyond int range makes
    // parseInt throw NumberFormatException.
    String pattern = "(^.+)(\\((\\d+)\\)$)";
    Pattern r = Pattern.compile(pattern);

    String duplicateName = "";

    Matcher m = r.matcher(filePrefix);
    if (m.find())
    {
      String p = m.group(1);
      String dupstr = m.group(2);
      int sn = Integer.parseInt(m.group(3));
      StringBuilder s = new StringBuilder();
      s.append(p);
      s.append("(");
      sn++;
      s.append(sn);
      s.append(")");
      s.append(postfix);

      duplicateName = s.toString();
    }
    else
    {
      String tmpPostfix = "";
      int pos3 = fileName.lastIndexOf(".");
      if (pos3 != -1)
      {
        tmpPostfix = fileName.substring(pos3);
      }

      String tmpPreFix = "";
      int pos4 = fileName.lastIndexOf(".");
      if (pos4 != -1)
      {
        tmpPreFix = fileName.substring(0, pos4);
      }
      else
      {
        tmpPreFix = fileName;
      }

      StringBuilder s = new StringBuilder();
      s.append(tmpPreFix);
      s.append("(1)");

      if (tmpPostfix != null && tmpPostfix.length() > 0)
      {
        s.append(tmpPostfix);
      }
      duplicateName = s.toString();
    }
    return duplicateName;
  }
}
