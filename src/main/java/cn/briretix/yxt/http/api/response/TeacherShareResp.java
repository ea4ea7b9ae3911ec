/*
 * One item a teacher shared with the user: its title, when and by whom it was shared, the ids the
 * player needs, and the shared files (the first is the one opened).
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;
import java.util.List;

public class TeacherShareResp {
    public String title;
    /** Filled from the sharing user's info after loading. */
    public String teacherName;
    public long shareTime;
    public int shareUser;
    public String fileId;
    public String homeworkId;
    public String zuoyesId;
    public List<FileCommon> fileCommon = new ArrayList<>();

    public static class FileCommon {
        public String _id;
        public String name;
        /** 1 class file, 2 and 20 video, 5 homework, 8 audio, 30 lesson preparation; others are lessons. */
        public int type;
        /** 2: an AI lesson. */
        public int aiStatus;
        private boolean mini;
        private boolean miniBook;
        private boolean history;

        /** A micro lesson. */
        public boolean isMini() {
            return mini;
        }

        /** A micro lesson book, previewed as a mini-book. */
        public boolean isMiniBook() {
            return miniBook;
        }

        /** A recording of a past live class. */
        public boolean isHistory() {
            return history;
        }
    }
}
