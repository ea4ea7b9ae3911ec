/*
 * Holds one image album for a picker: its display name, how many images it has, a content URI for
 * its cover image and its bucket id.
 */
package net.evtatec.image.picturelib.model;

public class GalleryListModel {

    public String mGalleryPath;

    public int mPictureCount;

    public String mFrontPath;

    public String bucketId;

    public GalleryListModel(String galleryPath, int pictureCount, String frontPath) {
        // Leaves the bucket id null.
        this(galleryPath, pictureCount, frontPath, null);
    }

    public GalleryListModel(String galleryPath, int pictureCount, String frontPath, String bucketId) {
        this.mGalleryPath = galleryPath;
        this.mPictureCount = pictureCount;
        this.mFrontPath = frontPath;
        this.bucketId = bucketId;
    }

    public GalleryListModel() {
    }
}
