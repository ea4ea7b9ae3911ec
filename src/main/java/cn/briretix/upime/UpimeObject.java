/*
 * Describes a file or teaching item loaded into the classroom and maps MIME types to the numeric
 * type codes used for it. Three static sets of Word, Excel and PowerPoint MIME types are filled
 * once when the class loads. They back both the picker filter returned by getSupportedTypeArray
 * and the lookup in getSupportedType. The filter checks the current global config for whether
 * PowerPoint is allowed, and the lookup checks the global open-file mode to choose between two
 * codes for Word and Excel. AiTeachingInfo holds quiz or vote data and flattens it into a
 * positional command list.
 */
package cn.briretix.upime;

import android.text.TextUtils;

import cn.briretix.Globals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpimeObject {
    public static final int TYPE_PPT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_PDF = 3;
    public static final int TYPE_WORD = 4;
    public static final int TYPE_EXCEL = 5;
    public static final int TYPE_AUDIO = 6;
    public static final int TYPE_VIDEO = 7;
    /**
     * TYPE_DOC and TYPE_XLS are chosen for Word and Excel when the open-file mode is not image
     * mode; TYPE_WORD and TYPE_EXCEL are chosen otherwise.
     */
    public static final int TYPE_DOC = 8; // 用于右侧资料
    public static final int TYPE_XLS = 9;  //用于右侧资料
    public static final int TYPE_DX_PPT = 10;// 动效ppt
    public static final int TYPE_I_SPRING_PPT = 11;// 互手动效ppt
    public static final int TYPE_PB_FILE = 12;// 若智教客户端mars文件

    public Object info;
    public int type;
    public String title = "";
    public int totalsPages;
    /** 服务端转码成PDF后上传到课堂可以避免转码失败 */
    public boolean shouldConvertToPdf = false;

    /**
     * Exact-match MIME sets, filled by the static block below and not changed anywhere else in
     * this class.
     */
    private static final Set<String> wordMimeTypes = new HashSet<>();
    private static final Set<String> excelMimeTypes = new HashSet<>();
    private static final Set<String> pptMimeTypes = new HashSet<>();
    /**
     * ppt转换类型枚举
     */
    public static class PptConvertType{
        /** 微软 */
        public static final int PPT_MICRO_SOFT = 1;
        /** dx动效  */
        public static final int PPT_DX = 17;
        /** 互手动效  */
        public static final int PPT_I_SPRING = 21;
    }

    static {
        wordMimeTypes.add("application/doc");
        wordMimeTypes.add("application/ms-doc");
        wordMimeTypes.add("application/msword");
        wordMimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        excelMimeTypes.add("application/excel");
        excelMimeTypes.add("application/vnd.ms-excel");
        excelMimeTypes.add("application/x-excel");
        excelMimeTypes.add("application/x-msexcel");
        excelMimeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

        pptMimeTypes.add("application/mspowerpoint");
        pptMimeTypes.add("application/powerpoint");
        pptMimeTypes.add("application/vnd.ms-powerpoint");
        pptMimeTypes.add("application/x-mspowerpoint");
        pptMimeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    @Override
    public String toString() {
        return "UpimeObject{" +
                "info=" + info +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", totalPages=" + totalsPages +
                "\'}";
    }

    /**
     * 获取UpimeFileManager默认支持的文件类型
     *
     * @return string array
     */
    public static String[] getSupportedTypeArray() {
        // A set keeps duplicates out. The image wildcard, PDF, Word and Excel types are always
        // included.
        Set<String> mimeTypes = new HashSet<>();
        mimeTypes.add("image/*");
        mimeTypes.add("application/pdf");
        mimeTypes.addAll(wordMimeTypes);
        mimeTypes.addAll(excelMimeTypes);
        // 根据载入文件的白名单判断是否将ppt准许进文件助手中。
        UpimeConfig cfg = Globals.INSTANCE.getUpimeConfig();
        // PowerPoint types are added only when the current config is a ClassConfig with
        // allowLocalPPT true; a null config or any other UpimeConfig leaves them out.
        if (cfg instanceof ClassConfig) {
            ClassConfig classConfig = (ClassConfig) cfg;
            if(classConfig.allowLocalPPT){
                mimeTypes.addAll(pptMimeTypes);
            }
        }

        String[] types = new String[mimeTypes.size()];
        mimeTypes.toArray(types);
        return types;
    }

    /**
     * 根据MIME type获取支持的文件类型
     *
     * @param mimeType mimeType
     * @return int type
     */
    public static int getSupportedType(String mimeType) {
        // Null or empty input gives -1, the same code as an unknown type.
        if (TextUtils.isEmpty(mimeType)) {
            return -1;
        }

        // Checks run in this order and the first match wins; images are matched by prefix, the
        // others exactly. For example, application/msword returns TYPE_DOC (8) in window mode and
        // TYPE_WORD (4) in image mode.
        if (isImageType(mimeType)) {
            return TYPE_IMAGE;
        } else if (isWordType(mimeType)) {
            return Globals.INSTANCE.getOpenFileMode() == UpimeParameter.OPEN_FILE_MODE_IMAGE ? TYPE_WORD : TYPE_DOC;

        } else if (isExcelType(mimeType)) {
            return Globals.INSTANCE.getOpenFileMode() == UpimeParameter.OPEN_FILE_MODE_IMAGE ? TYPE_EXCEL : TYPE_XLS;
        } else if (isPptType(mimeType)) {
            // PowerPoint is recognised here whatever allowLocalPPT says.
            return TYPE_PPT;
        } else if (isPdfType(mimeType)) {
            return TYPE_PDF;
        }

        return -1;
    }

    private static boolean isPptType(String mimeType) {
        return pptMimeTypes.contains(mimeType);
    }

    private static boolean isWordType(String mimeType) {
        return wordMimeTypes.contains(mimeType);
    }

    private static boolean isExcelType(String mimeType) {
        return excelMimeTypes.contains(mimeType);
    }

    private static boolean isPdfType(String mimeType) {
        return TextUtils.equals(mimeType, "application/pdf");
    }

    private static boolean isImageType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * 判断是否是GIF
     *
     * @param mimeType mimeType
     * @return true: gif, false: others.
     */
    public static boolean isGifImage(String mimeType) {
        // Requires the image prefix and gif anywhere after it, as in image/gif.
        return mimeType != null && mimeType.startsWith("image") && mimeType.contains("gif");
    }

    public static class AiTeachingInfo {
        // 0:热区  1:随堂测  2:投票
        public static int TYPE_TEST = 1;
        public static int TYPE_VOTE = 2;
        public int mAiType;
        public int mTime = 0;
        public int mOptionCount = 0;
        public List<Object> mAnswers = new ArrayList<>();
        public String mTitle = "";
        public List<String> mOptions = new ArrayList<>();
        public int mType;

        public AiTeachingInfo() {
        }

        /**
         * This constructor leaves title and options at their defaults. The other one leaves the
         * option count at 0 and the answers empty.
         */
        public AiTeachingInfo(int time, int aiType, int optionCount, List<Object> answers, int type) {
            mTime = time;
            mAiType = aiType;
            mOptionCount = optionCount;
            mAnswers = answers;
            mType = type;
        }

        public AiTeachingInfo(int time, int aiType, String title, List<String> options) {
            mTime = time;
            mAiType = aiType;
            mTitle = title;
            mOptions = options;
        }

        /**
         * Builds a positional list: time, option count, a copy of the answers and the ai type. It
         * then adds mType when the ai type is 1, or else the title followed by a copy of the
         * options. For a vote with time 30, title Q and options A and B, this gives [30, 0, [], 2,
         * Q, [A, B]].
         */
        public List toCmdList() {
            List temp = new ArrayList();
            temp.add(mTime);
            temp.add(mOptionCount);
            List answers = new ArrayList();
            // A null answers or options list yields an empty copy instead of failing.
            for (int i = 0; mAnswers != null && i < mAnswers.size(); i++) {
                answers.add(mAnswers.get(i));
            }
            temp.add(answers);
            temp.add(mAiType);
            if (mAiType == 1) {
                temp.add(mType);
            } else {
                temp.add(mTitle);
                List options = new ArrayList<>();
                for (int i = 0; mOptions != null && i < mOptions.size(); i++) {
                    options.add(mOptions.get(i));
                }
                temp.add(options);
            }
            return temp;
        }

        @Override
        public String toString() {
            StringBuilder temp = new StringBuilder();
            temp.append("mAiType: ");
            temp.append(mAiType + ",");
            temp.append("mTime: ");
            temp.append(mTime + ",");
            temp.append("mOptionCount: ");
            temp.append(mOptionCount + ",");
            temp.append("mAnswers: [");
            for (int i = 0; i < mAnswers.size(); i++) {
                temp.append(mAnswers.get(i) + ",");
            }
            temp.append("],");
            temp.append("mTitle: ");
            temp.append(mTitle + ",");
            temp.append("mOptions: [");
            for (int i = 0; i < mOptions.size(); i++) {
                temp.append(mOptions.get(i) + ",");
            }
            temp.append("],");
            return temp.toString();
        }

    }

    /** ai教学列表  */
    public List<AiTeachingInfo> mAiTeachingList;
}
