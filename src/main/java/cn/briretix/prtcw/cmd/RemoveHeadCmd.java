/*
 * REMOVE_HEAD: the avatar tiles to take away, [code, [loginName, ...]].
 */
package cn.briretix.prtcw.cmd;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes REMOVE_HEAD into the login names whose tiles go.
 */
public class RemoveHeadCmd extends BaseCmd {
    private List<String> loginNames;

    public RemoveHeadCmd(List rawCmd) {
        super(rawCmd);
    }

    public List<String> getLoginNames() {
        return loginNames;
    }

    @Override
    public void decode() {
        super.decode();
        // A new list on each decode; an empty second element gives an empty list, and a non-string
        // entry throws ClassCastException.
        loginNames = new ArrayList<>();
        for (Object name : (List) rawCmd.get(1)) {
            loginNames.add((String) name);
        }
    }
}
