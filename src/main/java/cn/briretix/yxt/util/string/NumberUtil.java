/*
 * Formats numbers for display. It covers scores (rounding to one decimal, trimming typed input to
 * two decimals and capping it at a total), counts shortened by locale through a string resource,
 * and random six-digit codes. All methods are static and independent of each other.
 */
package cn.briretix.yxt.util.string;

import android.content.Context;
import android.text.TextUtils;

import cn.briretix.yxt.util.R;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.LanguageUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;

public class NumberUtil {
    private static final String TAG = NumberUtil.class.getSimpleName();
    public static final String ZERO = "0";

    /**
     * 分数显示
     */
    public static String getScore(double score) {
        // A double's string form always contains a dot except for NaN and the infinities, which
        // are returned unchanged here before BigDecimal could reject them.
        String scoreText = score + "";
        if (!scoreText.contains(".")) {
            return score + "";
        } else {//小数
            //是否需要保留小数
            BigDecimal bigDecimal = BigDecimal.valueOf(score);
            // For example, 3.04 rounds to 3.0, and the fraction "0" then yields "3"; 3.26 rounds
            // to 3.3 and is returned as "3.3".
            bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);  //统一成1位小数
            double rounded = bigDecimal.doubleValue();
            String roundedText = rounded + "";
            String fraction = roundedText.split("\\.")[1];
            if (TextUtils.equals(fraction, ZERO)) {
                return roundedText.split("\\.")[0];
            } else {
                return rounded + "";
            }
        }
    }

    /**
     * Cleans typed score text: a lone "." or "null" gives "", a leading 0 not followed by a dot
     * collapses to "0", and anything past the second decimal or a second dot is cut off. If the
     * value exceeds totalScore, totalScore is returned instead. So "85.678" with total 100 gives
     * "85.67", and "120" gives "100".
     */
    public static String formatScore(String score, int totalScore) {
        //过滤空格
        if (TextUtils.isEmpty(score.trim()) || TextUtils.equals("null", score)) {
            return "";
        }
        if (score.length() == 1 && TextUtils.equals(score, ".")) {
            return "";
        }
        int dianIndex = 0;
        int decimals = 2;   //s保留2位小数
        //判断 是小数点 0 的 情况
        String startNum = "0";
        if (score.length() > 1 && TextUtils.equals(score.substring(0, 1), startNum) && !TextUtils.equals(score.substring(1, 2), ".")) {
            return score.substring(0, 1);
        }
        dianIndex = score.indexOf(".");
        // When there is no dot, dianIndex is -1 and pointStr is the whole string, but it is only
        // used inside the dianIndex > -1 branch.
        String pointStr = score.substring(dianIndex + 1);
        if (dianIndex > -1) {
            //是否含有小数点
            if (!TextUtils.isEmpty(pointStr) && pointStr.contains(".")) {
                // Cuts at a second dot: for "1.2.3", dianIndex is 1 and pointStr "2.3" has its dot
                // at 1, so the end is 1+1+1 = 3, giving "1.2".
                score = score.substring(0, dianIndex + pointStr.indexOf(".") + 1);
            } else {
                score = score.substring(0, dianIndex + (pointStr.length() <= decimals ? pointStr.length() : decimals) + 1);
            }
        }
        Float fScore = 0f;
        if (!TextUtils.isEmpty(score)) {
            fScore = Float.valueOf(score);
        }
        String result = fScore > totalScore ? String.valueOf(totalScore) : score;
        if (score.length() > 1 && score.endsWith(".")) {
            //最后一位是小数点，结果未被使用，尾部小数点保留
            score.substring(0, score.length() - 1);
        }
        return result;
    }

    public static String formatScore(float score) {
        // "0.#" keeps at most one decimal and drops a zero fraction, so 3.0f gives "3" and 2.46f
        // gives "2.5".
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        return decimalFormat.format(score);
    }

    /**
     * English and German shorten at thousands, floored to a whole number: 1500 gives 1.5, which
     * becomes "1". Other languages shorten at ten-thousands, floored to one decimal: 12345 gives
     * 1.2345, which becomes "1.2". The digits are passed as the argument of utility_num_to_string.
     * Smaller numbers are returned as plain digits.
     */
    public static String getFormatNum(Context context, int num) {
        if (context == null) {
            YXTLog.e(TAG, "getFormatNum, context is NULL");
        }
        if (LanguageUtil.isEnglish(context) || LanguageUtil.isGerman(context)) {
            if (num < 1000) {
                return String.valueOf(num);
            } else {
                return context.getString(R.string.utility_num_to_string,
                        new BigDecimal(String.valueOf((num / 1000.0F)))
                                .setScale(0, RoundingMode.FLOOR)
                                .toPlainString());
            }
        } else {
            if (num < 10000) {
                return String.valueOf(num);
            } else {
                return context.getString(R.string.utility_num_to_string,
                        new BigDecimal(String.valueOf((num / 10000.0F))).setScale(1, RoundingMode.FLOOR)
                                .toPlainString());
            }
        }
    }

    /**
     * nextInt(900000) yields 0 to 899999, so adding 100000 always gives a value from 100000 to
     * 999999, exactly six digits.
     */
    public static String generateSixDigitNumber() {
        Random random = new Random();
        // 生成一个6位数的随机数
        return String.valueOf(random.nextInt(900000) + 100000);
    }
}
