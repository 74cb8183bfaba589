/*
 * Orders FileInfo entries for a file list: directories come before files, then names that both
 * start with digits are ordered by that leading number, and everything else by case-insensitive
 * name. When pinyinName is set, it is compared instead of the displayed name, so Chinese names
 * sort by their romanized text. toPinyin builds that kind of romanized string by replacing each
 * common CJK ideograph with its first lowercase reading, without tone marks.
 */
package com.qq.wifi_transfer.util;

import android.util.Log;

import com.qq.wifi_transfer.api.FileInfo;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileNameComparator implements Comparator
{
  @Override
  public int compare(Object o1, Object o2)
  {
    // Comparator is used as a raw type, so both arguments are cast to FileInfo and any other type
    // throws ClassCastException.
    FileInfo a = (FileInfo) o1;
    FileInfo b = (FileInfo) o2;

    // A directory against a file is decided here at once. Two directories, or two files, fall
    // through to the name comparison.
    if (a.isDir())
    {
      if (b.isFile())
      {
        return -1;
      }
    }
    else
    {
      if (b.isDir())
      {
        return 1;
      }
    }

    String name_a = null;
    if (a.pinyinName == null)
    {
      name_a = a.getName();
    }
    else
    {
      name_a = a.pinyinName;
    }

    String name_b = null;
    if (b.pinyinName == null)
    {
      name_b = b.getName();
    }
    else
    {
      name_b = b.pinyinName;
    }

    // 取名称头部最多 9 位数字
    int num_a = -1;
    // At most nine leading digits are read, which keeps the parsed value within int range (at most
    // 999,999,999). For "12abc" the loop stops at 'a' and parses "12". An all-digit name parses
    // whole, or only its first nine digits. A name that starts with a non-digit, or is empty,
    // leaves num_a at -1.
    int len_a = name_a.length();
    int len_avail_a = Math.min(len_a, 9);
    for (int i = 0; i < len_avail_a; i++)
    {
      char c = name_a.charAt(i);
      if (c >= '0' && c <= '9')
      {
        if (i == (len_avail_a - 1))
        {
          num_a = Integer.parseInt(name_a.substring(0, len_avail_a));
          break;
        }
      }
      else
      {
        if (i > 0)
        {
          num_a = Integer.parseInt(name_a.substring(0, i));
        }
        break;
      }
    }
    // Numeric ordering applies only when both names start with digits. In every other case the
    // plain lowercase comparison decides.
    if (num_a < 0)
    { // name_a 头部没有数字
      return name_a.toLowerCase().compareTo(name_b.toLowerCase());
    }

    int num_b = -1;
    int len_b = name_b.length();
    int len_avail_b = Math.min(len_b, 9);
    for (int i = 0; i < len_avail_b; i++)
    {
      char c = name_b.charAt(i);
      if (c >= '0' && c <= '9')
      {
        if (i == (len_avail_b - 1))
        {
          num_b = Integer.parseInt(name_b.substring(0, len_avail_b));
          break;
        }
      }
      else
      {
        if (i > 0)
        {
          num_b = Integer.parseInt(name_b.substring(0, i));
        }
        break;
      }
    }
    if (num_b < 0)
    { // name_b 头部没有数字
      return name_a.toLowerCase().compareTo(name_b.toLowerCase());
    }

    // Example: "2 photos" against "10 photos" gives 2 < 10 and returns -1, although a plain string
    // comparison would put "10" first. Equal numbers, such as "01a" and "1b", fall back to
    // comparing the lowercase text.
    if (num_a == num_b)
    {
      return name_a.toLowerCase().compareTo(name_b.toLowerCase());
    }
    else if (num_a < num_b)
    {
      return -1;
    }
    return 1;
  }
  
  /**
   * 根据传递过来的字符串得到拼音字符串
   * 
   * 对于多音字，也只取拼音的第一种读音作为结果
   */
  public static String toPinyin(String china)
  {
    char[] c = china.toCharArray(); // 获取中文字符串的每个汉字字符
    String result = "";
    // 设置四个标准输出转换风格
    HanyuPinyinOutputFormat HF = new HanyuPinyinOutputFormat(); // 创建汉语拼音格式化的对象
    HF.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 设置输出字母的大小写
    HF.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 设置输出字母音调的格式
    HF.setVCharType(HanyuPinyinVCharType.WITH_V); // 指定在输出字母" ü " 时使用自定义字符' v ', 其它两种选择分别为 WITH_U_AND_COLON
                                                  // (" u: ") 、 WITH_U_UNICODE (" ü ")
    try
    {
      for (int i = 0; i < c.length; i++)
      {
        // Each character is tested on its own against the range U+4E00 to U+9FA5. Anything outside
        // that range, including digits and Latin letters, is copied unchanged. Example: "文件1"
        // becomes "wenjian1".
        if (Character.toString(c[i]).matches("[\\u4E00-\\u9FA5]+"))
        { // 处理汉字的字符
          String[] downCaseStr = PinyinHelper.toHanyuPinyinStringArray(c[i], HF);
          // A character without a reading is copied unchanged.
          result += downCaseStr != null ? downCaseStr[0] : Character.toString(c[i]);
        }
        else
          // 处理其它字符
          result += Character.toString(c[i]);
      }
      // Trimming runs only when the loop finishes. After an exception, the partial and untrimmed
      // result is returned.
      result = result.trim();
    }
    catch (BadHanyuPinyinOutputFormatCombination e)
    {
      Logger log = LoggerFactory.getLogger("AlphaFileComparator");
      log.warn(Log.getStackTraceString(e));
    }
    catch (Exception e)
    {
      Logger log = LoggerFactory.getLogger("AlphaFileComparator");
      log.warn(Log.getStackTraceString(e));
    }
    return result;
  }


}
