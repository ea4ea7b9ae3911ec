/*
 * Stand-in for io.agora.rtc2.video.VideoCanvas of the Agora RTC SDK 4.2.6 (not the library): a
 * view bound to one uid's video. A null view unbinds.
 */
package io.agora.rtc2.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int uid;
    public int renderMode;
    public int mirrorMode;
    public int setupMode;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
