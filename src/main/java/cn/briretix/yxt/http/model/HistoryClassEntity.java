package cn.briretix.yxt.http.model;

import java.util.ArrayList;
import java.util.List;

/** One page of recorded (history) classes: how many there are in all, and the page's records. */
public class HistoryClassEntity {
    public int total;
    public List<RsBean> list = new ArrayList<>();

    /** A recorded class: its recording file, the live class it came from and the user's favourite. */
    public static class RsBean {
        public String _id;
        public String fileId;
        public String title;
        public String shortDesc;
        public int liveclass;
        public long groupId;
        public long startTime;
        public long duration;
        /** Whether the user keeps it as a favourite, and the favourite's id. */
        public boolean collection;
        public String collectionId;
        /** The user's evaluation of the class (0: none yet). */
        public int evaluateScore;
        public String evaluateContent;
        public FileCommonBean fileCommon;

        public boolean isCollection() {
            return collection;
        }

        public void setCollection(boolean collection) {
            this.collection = collection;
        }

        /** The recording's file. */
        public static class FileCommonBean {
            public String _id;
            public String fileId;
            public String name;
            public int type;
            public long duration;
            public String locationPath;

            public String get_id() {
                return _id;
            }
        }
    }
}
