/*
 * Stand-in for org.chromium.ax.mojom.AxLocationChange of Chromium's generated mojom bindings (not the
 * library): the struct type of the fields that hold it. Its fields are not used here, and the
 * Mojo serialization that would fill it is not in this build.
 */
package org.chromium.ax.mojom;

import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Struct;

public final class AxLocationChange extends Struct {
    private static final DataHeader HEADER = new DataHeader(8, 0);

    public AxLocationChange() {
        super(8, 0);
    }

    public static AxLocationChange decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        decoder.readAndValidateDataHeader(new DataHeader[] {HEADER});
        return new AxLocationChange();
    }

    @Override
    protected void encode(Encoder encoder) {
        encoder.getEncoderAtDataOffset(HEADER);
    }
}
