/*
 * Holds two lists of accessibility changes, one of location changes and one of scroll changes, and
 * converts them to and from the Mojo wire format. Both deserialize overloads wrap their input in a
 * Decoder and hand it to decode. decode reads the struct header, then follows the pointer at
 * offset 8 to the location-change array and the pointer at offset 16 to the scroll-change array.
 * Each element is decoded through its own type's decode. encode writes the same layout in the same
 * order, so the offsets in the two methods must stay in step.
 */
package org.chromium.ax.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.Struct;

public final class AxLocationAndScrollUpdates extends Struct {
    /**
     * Eight bytes of header plus two eight-byte array pointers, at offsets 8 and 16.
     */
    private static final int STRUCT_SIZE = 24;
    private static final DataHeader[] VERSION_ARRAY;
    private static final DataHeader DEFAULT_STRUCT_INFO;
    public AxLocationChange[] locationChanges;
    public AxScrollChange[] scrollChanges;

    static {
        // Only version 0 is listed, and readAndValidateDataHeader checks the incoming header
        // against this array.
        DataHeader[] dataHeaderArray = new DataHeader[1];
        DEFAULT_STRUCT_INFO = dataHeaderArray[0] = new DataHeader(24, 0);
        VERSION_ARRAY = dataHeaderArray;
    }

    private AxLocationAndScrollUpdates(int version) {
        super(24, version);
    }

    public AxLocationAndScrollUpdates() {
        this(0);
    }

    public static AxLocationAndScrollUpdates deserialize(Message message) {
        return AxLocationAndScrollUpdates.decode(new Decoder(message));
    }

    public static AxLocationAndScrollUpdates deserialize(ByteBuffer byteBuffer) {
        // A Message built from a plain buffer carries no handles, hence the empty list.
        return AxLocationAndScrollUpdates.deserialize(new Message(byteBuffer, new ArrayList<>()));
    }

    public static AxLocationAndScrollUpdates decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        // The depth rises once for each nested struct, which lets deeply nested input be bounded;
        // the finally block lowers it again even when decoding throws.
        decoder.increaseStackDepth();
        try {
            Decoder elementDecoder;
            int version = decoder.readAndValidateDataHeader(VERSION_ARRAY).elementsOrVersion;
            AxLocationAndScrollUpdates axLocationAndScrollUpdates = new AxLocationAndScrollUpdates(version);
            Decoder locationDecoder = decoder.readPointer(8, false);
            // Passing -1 accepts an array of any length, and the header read here supplies the
            // element count.
            DataHeader dataHeader = locationDecoder.readDataHeaderForPointerArray(-1);
            axLocationAndScrollUpdates.locationChanges = new AxLocationChange[dataHeader.elementsOrVersion];
            int i = 0;
            while (i < dataHeader.elementsOrVersion) {
                // Element pointers follow the array's own 8-byte header, so element i sits at 8 +
                // 8*i; element 2, for example, is at offset 24.
                elementDecoder = locationDecoder.readPointer(i * 8 + 8, false);
                axLocationAndScrollUpdates.locationChanges[i] = AxLocationChange.decode(elementDecoder);
                ++i;
            }
            Decoder scrollDecoder = decoder.readPointer(16, false);
            DataHeader dataHeader2 = scrollDecoder.readDataHeaderForPointerArray(-1);
            axLocationAndScrollUpdates.scrollChanges = new AxScrollChange[dataHeader2.elementsOrVersion];
            i = 0;
            while (i < dataHeader2.elementsOrVersion) {
                elementDecoder = scrollDecoder.readPointer(i * 8 + 8, false);
                axLocationAndScrollUpdates.scrollChanges[i] = AxScrollChange.decode(elementDecoder);
                ++i;
            }
            return axLocationAndScrollUpdates;
        }
        finally {
            decoder.decreaseStackDepth();
        }
    }

    @Override
    protected final void encode(Encoder encoder) {
        Encoder encoder2 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        Object object = this.locationChanges;
        if (object != null) {
            object = encoder2.encodePointerArray(((AxLocationChange[])object).length, 8, -1);
            for (int i = 0; i < this.locationChanges.length; ++i) {
                ((Encoder)object).encode(this.locationChanges[i], i * 8 + 8, false);
            }
        } else {
            // A null list is written with nullable set to false, the same flag decode passes when
            // it reads this pointer.
            encoder2.encodeNullPointer(8, false);
        }
        object = this.scrollChanges;
        if (object != null) {
            // From here on, encoder2 refers to the array encoder rather than the struct, so no
            // struct field may be written after this point and the scroll list must stay last.
            encoder2 = encoder2.encodePointerArray(((AxScrollChange[])object).length, 16, -1);
            for (int i = 0; i < this.scrollChanges.length; ++i) {
                encoder2.encode(this.scrollChanges[i], i * 8 + 8, false);
            }
        } else {
            encoder2.encodeNullPointer(16, false);
        }
    }
}
