/*
 * No camera app could be opened to take a picture.
 */
package net.evtatec.image.picturelib.exception;

public class CameraOpenException extends Exception {
    public CameraOpenException(String message) {
        super(message);
    }
}
