/*
 * Adds colored spans to plain strings for display. One path colors every run of digits, or one
 * given number, in a resource color. The other grays the whole text and highlights each occurrence
 * of a search term. getAllString supplies the digit runs that the first setRichText walks through
 * in order.
 */
package cn.briretix.yxt.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextStyleUtils {

	/**
	 * color is a color resource id, looked up through the context for each span.
	 */
	public static CharSequence setRichText(Context context, String arg, int color) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(arg);

		List<String> numbers = getAllString(arg);
		int size = numbers.size();
		int prevEndIndex = 0;
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				String element = numbers.get(i);
				// Searching from the previous match's end keeps a repeated number on its own
				// occurrence. For "3 days 12 hours" the spans cover [0,1) and [7,9).
				int index = arg.indexOf(element, prevEndIndex);
				spanBuilder.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(color)),
						index,
						index + element.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				prevEndIndex = index + element.length();
			}
		}
		return spanBuilder;
	}

	public static CharSequence setRichText(Context context, String arg, int color, int number) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(arg);
		String nubStr = String.valueOf(number);
		// Only the first occurrence of the number's decimal text is colored, even inside a longer
		// number: 5 in "15 items" colors index 1.
		int index = arg.indexOf(nubStr);
		if (index >= 0)
		spanBuilder.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(color)),
				index,
				index + nubStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanBuilder;
	}

	/**
	 * 構築ハイライトテキスト。（灰色の本文に一致部分を赤でハイライト）
	 * @param text text
	 * @param highLightText highlight text
	 * @return result
	 */
	public static CharSequence buildHighlightedText(String text, String highLightText) {
		return buildHighlightedText(text, highLightText, Color.parseColor("#999999"), Color.RED);
	}

	/**
	 * 構築ハイライトテキスト。
	 * @param text text
	 * @param highLightText highlight text
	 * @param matchesColor 全体テキストの色
	 * @param highLightColor ハイライトテキストの色
	 * @return result
	 */
	public static CharSequence buildHighlightedText(String text, String highLightText,
									 int matchesColor, int highLightColor) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highLightText)) {
			// Empty input returns the original String, not a spannable.
			return text;
		}
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
		//設置する完全な色と全体的なテキストの色
		spanBuilder.setSpan(new ForegroundColorSpan(matchesColor), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int index = text.indexOf(highLightText);

		while (index >= 0) {
			spanBuilder.setSpan(new ForegroundColorSpan(highLightColor), index, index + highLightText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Scanning resumes after the whole match, so matches never overlap: "aa" in "aaaa"
			// gives spans at 0 and 2.
			index = text.indexOf(highLightText, index + highLightText.length());
		}

		return spanBuilder;
	}

	public static List<String> getAllString(String msg) {
		List<String> result = new ArrayList<String>();
		// \d matches ASCII digits by default, so "a12b3" yields ["12", "3"].
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(msg);
		while (matcher.find()) {
			result.add(matcher.group());
		}
		return result;
	}
}
