/*
 * One video of the device for the video picker: its media id, path, length in seconds and, once
 * loaded, its thumbnail.
 */
package net.evtatec.image.picturelib.model;

import android.graphics.Bitmap;

public class VideoMessage {
    private final int id;
    private final String path;
    private final long duration;
    private Bitmap bitmap;

    public VideoMessage(int id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "VideoMessage{id=" + id + ", path=" + path + ", duration=" + duration + "}";
    }
}
