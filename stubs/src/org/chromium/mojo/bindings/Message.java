/*
 * Stand-in for org.chromium.mojo.bindings.Message of Chromium's Mojo Java bindings (not the
 * library): serialized bytes and the handles that travel with them.
 */
package org.chromium.mojo.bindings;

import java.nio.ByteBuffer;
import java.util.List;

public class Message {
    private final ByteBuffer data;
    private final List<?> handles;

    public Message(ByteBuffer data, List<?> handles) {
        this.data = data;
        this.handles = handles;
    }

    public ByteBuffer getData() {
        return data;
    }
}
