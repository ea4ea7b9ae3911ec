/*
 * How many media routes of each kind the class holds (CMD_MEDIA_COUNT). A channel carries at most
 * MAX_ROUTES video routes (the RTC vendor's limit of hosts that publish video in one channel).
 */
package cn.briretix.prtcw.model;

public class MediaCount {
    public static final int MAX_ROUTES = 17;
    public int audio;
    public int video;
    public int deskShare;
    public int smallBoard;
    public int ppt;
    public int headShare;
    public int headSync;
    public int auxiliary;
    public int screenMirror;
    public int browserWindowWeight;

    public boolean isFull() {
        return video + deskShare + smallBoard + ppt + headShare + headSync + auxiliary + screenMirror
                + browserWindowWeight >= MAX_ROUTES;
    }
}
