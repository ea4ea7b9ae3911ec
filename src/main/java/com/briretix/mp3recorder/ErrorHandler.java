/*
 * Receives the recorder's failures (the microphone can't be opened or read, the file can't be
 * written, the encoder is missing) with a code and a message.
 */
package com.briretix.mp3recorder;

public interface ErrorHandler {
    int ERROR_ENCODER = 1;
    int ERROR_MICROPHONE = 2;
    int ERROR_FILE = 3;

    void handleError(int errorCode, String msg);
}
