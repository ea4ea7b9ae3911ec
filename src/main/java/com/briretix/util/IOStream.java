/*
 * Closing of streams and readers without the IOException.
 */
package com.briretix.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOStream {
    private IOStream() {
    }

    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
            // nothing more can be done with a stream that does not close
        }
    }
}
