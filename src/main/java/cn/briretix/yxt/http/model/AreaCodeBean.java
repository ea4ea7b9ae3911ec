/*
 * The area codes as getAreaCode answers them: groups (label, options) whose options are the
 * entries (label "+86", value "86", desc). An entry is a group without options, so one list type
 * carries both levels; the first group holds the common codes. An entry goes back to the form
 * that picked it as a Serializable extra.
 */
package cn.briretix.yxt.http.model;

import java.io.Serializable;
import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;

public class AreaCodeBean implements Serializable {
    private String label;
    private List<AreaCodeInfo> options;

    public String getLabel() {
        return label;
    }

    public List<AreaCodeInfo> getOptions() {
        return options;
    }

    public static class AreaCodeInfo extends AreaCodeBean implements IndexableEntity {
        private String value;
        private String desc;
        /** The label of the group the entry came in. */
        private String index;
        /** What the search matches: the name (and its pinyin) and the label. */
        private String fullName;

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getFullName() {
            return fullName == null ? "" : fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        @Override
        public String getFieldIndexBy() {
            return desc == null ? "" : desc;
        }
    }
}
