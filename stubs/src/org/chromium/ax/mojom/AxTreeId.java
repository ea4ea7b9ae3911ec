/*
 * Stand-in for org.chromium.ax.mojom.AxTreeId of Chromium's generated mojom bindings (not the
 * library): the union type of the field that holds it. Its alternatives are not used here, and
 * the Mojo serialization that would fill it is not in this build.
 */
package org.chromium.ax.mojom;

import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Union;

public final class AxTreeId extends Union {

    public static AxTreeId decode(Decoder decoder, int offset) {
        DataHeader header = decoder.readDataHeaderForUnion(offset);
        return header.size == 0 ? null : new AxTreeId();
    }

    @Override
    protected void encode(Encoder encoder, int offset) {
        encoder.encode(16, offset);
        encoder.encode(mTag, offset + 4);
    }
}
