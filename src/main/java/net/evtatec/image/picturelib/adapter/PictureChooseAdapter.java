/*
 * The picker grids' tap callback, as the video grid declares it (VideoChooseAdapter.ClickListener:
 * which kind of tap at which position).
 */
package net.evtatec.image.picturelib.adapter;

public class PictureChooseAdapter {
    public interface ClickListener extends VideoChooseAdapter.ClickListener {
    }
}
