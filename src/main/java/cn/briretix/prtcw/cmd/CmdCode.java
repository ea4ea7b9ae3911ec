/*
 * Lists the integer codes that identify each command kind; a command sets its code from here, as
 * HeaderLocCmd uses HEAD_LOC and UpdateHeadStateCmd uses UPDATE_HEAD_STATE. The codes share one
 * namespace, so a new code must not reuse any value already listed.
 */
package cn.briretix.prtcw.cmd;

/**
 * 协议编码
 */
public interface CmdCode {
    // 占用路数统计
    int CMD_MEDIA_COUNT = 2004;

    int NATIVE_VIEW_DETACHED = 2028;                // 原生view失联(flutter控制)

    int STREAM_NOTICE = 8;

    int MIRROR_CHANGE = 3003;

    int HEAD_VISIBILITY = 37; // head模块是否显示

    int INNER_SHOW_TOAST = 3005; // toast展示

    int NEW_HEAD = 2010;

    int UPDATE_HEAD_STATE = 2011;

    int REMOVE_HEAD = 2012;

    int HEADER_LOC_MSG = 2013;

    int REPORT_SELF = 2014;

    int REPORT_CLASS_INFO = 2015; // 课件信息上报

    int HEAD_LOC = 2016; // 设置 head 的位置信息

    int REPORT_THEME_CHANGE = 2017; // 上报白黑板主题变化

    int HEAD_FIXED = 2023;

    int VIDEO_MARK = 2022;

    int ENABLE = 2020;

    int DISABLE = 2021;

    int UPIME_RECT = 2024;

    int SCORE_SEND = 2025; // 送分值

    int LIVECONNECT_DOWN = 2027;

}
