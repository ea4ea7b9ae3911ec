/*
 * REPORT_CLASS_INFO: the kind of class, [code, groupType] (1: topic discussion).
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

/**
 * Decodes REPORT_CLASS_INFO into its group type.
 */
public class ClassInfoCmd extends BaseCmd {
    /**
     * No initializer: decode runs inside the super constructor, before field initializers would
     * run, so one would overwrite the decoded value.
     */
    private int groupType;

    public ClassInfoCmd(List rawCmd) {
        super(rawCmd);
    }

    public int getGroupType() {
        return groupType;
    }

    @Override
    public void decode() {
        super.decode();
        // -1 stands when the second element is missing or not a number.
        groupType = -1;
        if (rawCmd.size() > 1 && rawCmd.get(1) instanceof Number) {
            groupType = ((Number) rawCmd.get(1)).intValue();
        }
    }
}
