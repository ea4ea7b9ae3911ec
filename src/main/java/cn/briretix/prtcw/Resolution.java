/*
 * A custom video size in pixels, given by Dart for the high or low stream.
 */
package cn.briretix.prtcw;

public class Resolution {
    public int width;
    public int height;
}
