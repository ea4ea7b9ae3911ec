/*
 * A board command carried on the "control" channel as a list whose first element is its code.
 * A command read from Dart is decoded when it is made; one sent to Dart is encoded, and sendType
 * tells Dart how to pass it on (2 by default).
 */
package cn.briretix.prtcw.cmd;

import java.util.ArrayList;
import java.util.List;

public class BaseCmd {
    public int code;
    public List rawCmd;
    public int sendType = 2;

    public BaseCmd() {
    }

    public BaseCmd(List rawCmd) {
        this.rawCmd = rawCmd;
        decode();
    }

    @SuppressWarnings("unchecked")
    public List encode() {
        List list = new ArrayList();
        list.add(code);
        return list;
    }

    public void decode() {
        code = ((Number) rawCmd.get(0)).intValue();
    }
}
