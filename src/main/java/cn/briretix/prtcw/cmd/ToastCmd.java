/*
 * INNER_SHOW_TOAST: asks Dart to show one of its toasts, [code, type].
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

/**
 * Builds an INNER_SHOW_TOAST command whose type, one of the TOAST_TYPE constants, encode sends
 * after the code, so new ToastCmd(TOAST_TYPE_FORBIDDEN_OPEN_MIC) encodes as [INNER_SHOW_TOAST, 2].
 */
public class ToastCmd extends BaseCmd {
    /**
     * Only these numbers, not the names, reach Dart.
     */
    public static final int TOAST_TYPE_MEDIACOUNT = 1;
    public static final int TOAST_TYPE_FORBIDDEN_OPEN_MIC = 2;
    public static final int TOAST_TYPE_FORBIDDEN_OPEN_CAM = 3;
    public static final int TOAST_TYPE_FORBIDDEN_CLOSE_MIC = 4;
    public static final int TOAST_TYPE_FORBIDDEN_CLOSE_CAMERA = 5;
    public static final int TOAST_TYPE_HEAD_LIMIT_ZOOM_IN_NEW_SCREEN = 6;
    public static final int TOAST_TYPE_LIMITSINGLEAUDIOCONNECT = 7;
    public static final int TOAST_TYPE_FREE_SCALE_AVATAR = 8;

    public int type;

    public ToastCmd(int type) {
        super();
        this.code = CmdCode.INNER_SHOW_TOAST;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List encode() {
        // The base encode starts the list with the code, so the type always sits at index 1.
        List list = super.encode();
        list.add(type);
        return list;
    }
}
