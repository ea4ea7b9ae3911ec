/*
 * Holds the quote mode as process-wide static flags that a caller sets before opening the document
 * center and its pages read back; each flag keeps its last value until set again.
 */
package cn.briretix.yxt.base.util.homework;

/** 资料中心被作业页打开来引用资料时的模式：是否在引用、是否带标签、能否选“我的微课”。 */
public class DocCenterQuote {
    private static boolean sQuote;
    private static boolean sLabel;
    private static boolean sCanUseMyMini;

    public static void setQuote(boolean quote) {
        sQuote = quote;
    }

    public static boolean isQuote() {
        return sQuote;
    }

    public static void setLabel(boolean label) {
        sLabel = label;
    }

    public static boolean isLabel() {
        return sLabel;
    }

    public static void setCanUseMyMini(boolean canUseMyMini) {
        sCanUseMyMini = canUseMyMini;
    }

    public static boolean isCanUseMyMini() {
        return sCanUseMyMini;
    }
}
