/*
 * Carries a batch of per-user avatar state changes that all share one state type. decode reads the
 * form [code, type, [[loginName, value], ...]]. The single-state constructor builds an outgoing
 * command with code UPDATE_HEAD_STATE that holds exactly that one change.
 */
package cn.briretix.prtcw.cmd;

import java.util.ArrayList;
import java.util.List;

public class UpdateHeadStateCmd extends BaseCmd {

    /**
     * The value is left untyped, so a reader must cast it according to type, one of the CMD_HEAD
     * constants below.
     */
    public static class State {

        public int type;
        public String userId;
        public Object value;

        public State() {
        }

        public State(int type, String userId, Object value) {
            this.type = type;
            this.userId = userId;
            this.value = value;
        }
    }

    public static final int CMD_HEAD_STAR = 1; // 是否摘星

    public static final int CMD_HEAD_POWER = 3; // 荣誉勋章 数量

    public static final int CMD_HEAD_FIXED = 4; // 锁定状态

    public static final int CMD_IS_MARK = 5;// 标记头像

    public static final int CMD_HEAD_COLOR = 6; // 组信息

    public static final int CMD_HEAD_SUB_POWER = 7;

    public static final int CMD_HEAD_IN_PREVIEW = 8;

    public static final int CMD_HEAD_IN_DEVICE_MIC = 9;

    public static final int CMD_HEAD_IN_DEVICE_CAMERA = 10;

    public static final int CMD_HEAD_HAND_UP = 11; // 举手通知

    public static final int CMD_HEAD_MIC_OPEN_TIMES = 12; // 开麦次数通知

    public static final int CMD_HEAD_LIVE_CONNECT = 13; // 直连在线通知

    public static final int CMD_HEAD_MIRROR = 15; // 镜像切换通知

    private int type;
    private List<State> stateList;

    public UpdateHeadStateCmd(List rawCmd) {
        super(rawCmd);
    }

    /**
     * The command's type is taken from the given state, and the list holds only that state.
     */
    public UpdateHeadStateCmd(State state) {
        super();
        this.code = CmdCode.UPDATE_HEAD_STATE;
        this.type = state.type;
        stateList = new ArrayList<>();
        stateList.add(state);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void decode() {
        /*
        同一个状态类型的更新列表:
        [code, type, [[loginName, value], ...]]
         */
        super.decode();
        // Every state in the batch is given this type. Each inner entry needs at least two
        // elements, the loginName and the value, or get(1) throws.
        type = (int) rawCmd.get(1);
        stateList = new ArrayList<>();

        List<List> users = (List) rawCmd.get(2);
        for (List user : users) {
            State state = new State();
            state.type = type;
            state.userId = (String) user.get(0);
            state.value = user.get(1);
            stateList.add(state);
        }

    }

    public int getType() {
        return type;
    }

    public List<State> getStateList() {
        return stateList;
    }
}
