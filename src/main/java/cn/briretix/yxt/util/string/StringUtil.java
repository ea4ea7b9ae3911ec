/*
 * Static string helpers for the app. They format money given in fen, pull text out of simple tag
 * markup, read a query-style permission flag, and rewrite or build image and location paths. They
 * also compare dotted version strings, convert Chinese characters to pinyin, and add a red span.
 * Most methods return a neutral value ("", null or 0) on empty input, while several assume a
 * specific input shape and throw when it is missing. DOWNLOAD_PATH is public and not final, so
 * getRealImgUrl always uses its current value.
 */
package cn.briretix.yxt.util.string;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.briretix.yxt.util.logger.YXTLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtil {

  public static String DOWNLOAD_PATH = "https://download.app.example";
  public static final String PREFIX_LOCATION_PATH = "locationPath;";
  private static final String WORLD_WIDE_WEB = "https://www";
  private static final String TAG = StringUtil.class.getSimpleName();

  /**
   * Returns false for a null source instead of throwing.
   */
  public static boolean startsWith(String source, String target) {
    return source != null ? source.startsWith(target) : false;
  }

  /**
   * 根据分为单位的钱数  获取人民币元角分格式字符串
   */
  public static String formatCurrency(int price) {
    // 1250 fen formats as "￥12.50" and loses its final zero to become "￥12.5". Only one zero is
    // removed, so 1200 becomes "￥12.0".
    String money = String.format("￥%.2f", price / 100.0);
    if (money.endsWith("0")) {
      money = money.substring(0, money.length() - 1);
    }
    return money;
  }

  /**
   * Whole yuan print without decimals (1200 becomes "12"); otherwise two decimals are kept (1250
   * becomes "12.50").
   */
  public static String converMoneyToString(int money) {
    String moneyString = "";
    if (money % 100 == 0) {
      moneyString = String.format("%d", money / 100);
    } else {
      moneyString = String.format("%.2f", (float) money / 100);
    }
    return moneyString;
  }

  /**
   * Takes the text between the first ">" and the last "</" (or the end when there is no "</");
   * input with no angle brackets is
   * returned unchanged. If a tag remains inside that text, a leading tag keeps only what follows
   * the last ">", and a trailing tag keeps only what precedes it. For example, "<p>hi<br/></p>"
   * and "<p><br/>hi</p>" both give "hi".
   */
  public static String getContent(String msg) {
    String content = "";
    if (msg == null) {
      return content;
    }
    if (msg.contains("<") && msg.contains(">")) {
      int closeIndex = msg.lastIndexOf("</");
      content = msg.substring(msg.indexOf(">") + 1, closeIndex >= 0 ? closeIndex : msg.length());
      if (content.contains("<") && content.contains(">")) {
        int contentLastIndex = content.indexOf("<");
        if (contentLastIndex == 0) {
          content = content.substring(content.lastIndexOf(">") + 1,
              content.length());
        } else {
          content = content.substring(0, contentLastIndex);
        }
      }
    } else {
      return msg;
    }
    return content;
  }

  /**
   * Reads the value of the first defaultPermission pair in an &-separated string, so
   * "a=1&defaultPermission=3" gives 3. It returns 0 when the key is absent or the input is empty.
   * A non-numeric value throws NumberFormatException.
   */
  public static int getDefaultPermission(String query) {
    int permission = 0;
    if (TextUtils.isEmpty(query)) {
      return permission;
    }
    String[] split = query.split("&");
    for (String str : split) {
      if (str.startsWith("defaultPermission=")) {
        String[] split2 = str.split("=");
        permission = Integer.parseInt(split2[1]);
        break;
      }
    }
    return permission;
  }

  /**
   * 验证是否包括emoji表情
   */
  public static boolean isEmoji(String source) {
    // The pattern is compiled on every call, and find() reports true as soon as any single
    // character or pair in the listed ranges appears anywhere in source.
    String emoji = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u2bff]|[\u3030\u303d\u3297\u3299]|[0-\u007f][\u20d0-\u20ff]|[\u00a9\u00ae]";
    Pattern emoji_pattern = Pattern.compile(emoji);
    Matcher emoji_matcher = emoji_pattern.matcher(source);
    return emoji_matcher.find();
  }

  public static String getOssHost(String oldOssHost) {
    if (TextUtils.isEmpty(oldOssHost)) {
      return oldOssHost;
    }
    if (oldOssHost.startsWith(WORLD_WIDE_WEB)) {
      StringBuilder sb = new StringBuilder(oldOssHost);
      // Inserts 'r' directly after the prefix, so a host label that starts as www becomes wwwr.
      // Values without the prefix are returned unchanged.
      sb.insert(WORLD_WIDE_WEB.length(), 'r');
      oldOssHost = sb.toString();
    }

    return oldOssHost;
  }

  public static String transferDoubleQuotation(String pre) {
    //转义"
    if (TextUtils.isEmpty(pre)) {
      return pre;
    }
    YXTLog.i(TAG, "Raw string. " + pre);
    // In a replacement string, "\\\\" produces one literal backslash. So each ASCII double quote
    // and each curly opening or closing quote gets a backslash in front of it: a"b becomes a\"b.
    String curr = pre.replaceAll("\"", "\\\\\"").replaceAll("\u201d", "\\\\\u201d").replaceAll("\u201c", "\\\\\u201c");
    YXTLog.i(TAG, "Transfer meaning string. " + curr);
    return curr;
  }

  /**
   * Colors only the first occurrence of redStr, in opaque red. redStr must occur in str; otherwise
   * start is -1 and setSpan throws.
   */
  public static SpannableStringBuilder setTextRed(String str, String redStr) {
    int start = str.indexOf(redStr);
    int length = redStr.length();
    SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
    spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  /**
   * 截取文件名中的id
   */
  public static long getIdFromFileName(String name) {
    long resultId = 0L;
    if (TextUtils.isEmpty(name)) {
      return resultId;
    }
    int start = name.lastIndexOf("-");
    String substring = name.substring(start + 1);
    int end = substring.lastIndexOf(".");
    String idStr = substring.substring(0, end);
    if (!TextUtils.isEmpty(idStr)) {
      resultId = Long.valueOf(idStr);
    }
    YXTLog.i(TAG, "Cut out string. " + "name: " + name + ",result: " + resultId);
    return resultId;
  }

  /**
   * 检查剪切板
   */
  public static boolean hasPrimaryClip(Context context) {
    if (context == null) {
      return false;
    }
    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    boolean result = clipboardManager.hasPrimaryClip();
    YXTLog.i(TAG, "Has primary clip: " + result);
    return result;
  }

  /**
   * Each character in the basic CJK range is replaced by its first listed reading, lowercase and
   * without tone marks. All other characters are copied as they are, and nothing is put between
   * syllables. If the format is rejected, the text built so far is returned.
   */
  public static String getPinYin(String str) {
    char[] chars = null;
    chars = str.toCharArray();
    String[] pinyins;
    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    String result = "";
    int length = chars.length;
    try {
      for (int i = 0; i < length; i++) {
        // 判断能否为汉字字符
        if (String.valueOf(chars[i]).matches("[\u4E00-\u9FA5]+")) {
          pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);// 将汉字的几种全拼都存到pinyins数组中
          if (pinyins != null && pinyins.length > 0) {
            result += PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0];// 取出该汉字全拼的第一种读音并连接到字符串result后
          } else {
            result += chars[i];// 汉字不是拼音
          }
        } else {
          // 如果不是汉字字符，直接取出字符并连接到字符串result后
          result += chars[i];// 大写数字或其它字符
        }
      }
    } catch (BadHanyuPinyinOutputFormatCombination e) {
      YXTLog.e(TAG, "BadHanyuPinyinOutputFormatCombination: " + e);
    }
    return result;
  }

  /**
   * URLs that already start with "http" pass through unchanged. Other paths go under DOWNLOAD_PATH
   * + "/app", and "default..." paths skip the environment folder. For example, env "dev1" and path
   * "a.png" give DOWNLOAD_PATH/app/dev-app/a.png. "dev" is checked before "test", and env must be
   * non-null here.
   */
  public static String getRealImgUrl(String path, String env) {
    YXTLog.d(TAG, String.format("getRealImgUrl %s", path));
    if (path == null || path.equals("")) {
      return null;
    }

    if (path.startsWith("http")) {
      return path;
    } else {
      String result = DOWNLOAD_PATH + "/app";
      String envPath = "";
      if (env.contains("dev")) {
        envPath = "/dev-app";
      } else if (env.contains("test")) {
        envPath = "/test-app";
      }
      if (path.startsWith("default")) {
        result += "/" + path;
      } else {
        result += envPath + "/" + path;
      }
      return result;
    }
  }

  /**
   * Builds a tagged relative reference, for example type "img" and path "a/b.png" give
   * "locationPath;img;a/b.png"; absolute http URLs are returned unchanged.
   */
  public static String getLocationUrl(String type, String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }

    if (path.startsWith("http")) {
      return path;
    } else {
      YXTLog.d(TAG, String.format("getLocationUrl %s %s", type, path));
      return PREFIX_LOCATION_PATH + type + ";" + path;
    }
  }

  /**
   * 获取时间戳后九位
   */
  public static String getRandomId() {
    // The remainder keeps at most nine digits, and leading zeros vanish in the string, so the id
    // can be shorter than nine characters. Two calls within the same millisecond return the same
    // value.
    return "" + System.currentTimeMillis() % 1000000000;
  }

  /**
   * Compares dot-separated numeric versions segment by segment, treating missing segments as 0.
   * "1.10" is greater than "1.9", and "1.0" equals "1". An empty or non-numeric input gives 0, the
   * same as equal, and a null input throws.
   */
  public static int compareVersion(String s1, String s2) {
    if (s1.isEmpty() || s2.isEmpty()) {
      YXTLog.i(TAG, "compareVersion s1: " + s1 + ", s2: " + s2);
      return 0;
    }
    try {
      String[] versions1 = s1.split("\\.");
      String[] versions2 = s2.split("\\.");

      int count = Math.max(versions1.length, versions2.length);
      for (int i = 0; i < count; i++) {
        Integer int1 = i < versions1.length ? Integer.parseInt(versions1[i]) : 0;
        Integer int2 = i < versions2.length ? Integer.parseInt(versions2[i]) : 0;

        int diff = int1.compareTo(int2);
        if (diff != 0) {
          return diff;
        }
      }
      return 0;
    } catch (NumberFormatException e) {
      YXTLog.e(TAG, "compareVersion error: " + e + ", s1: " + s1 + ", s2: " + s2);
      return 0;
    }
  }

  /**
   * Returns the prefix before the first underscore, so "abc_def" gives "abc". An underscore at
   * index 0, no underscore at all, or blank input gives "".
   */
  public static String getStringBeforeUnderscore(String str) {
    if (str == null || str.trim().isEmpty()) {
      return "";
    }
    int index = str.indexOf('_');
    return index > 0 ? str.substring(0, index) : "";
  }

}
