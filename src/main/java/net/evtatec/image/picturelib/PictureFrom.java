/*
 * Where PictureProcess takes pictures from.
 */
package net.evtatec.image.picturelib;

public enum PictureFrom {
    GALLERY,
    CAMERA,
    VIDEO
}
