/*
 * Bundles an accessibility tree id with lists of tree updates and events, and converts the bundle
 * to and from the Mojo wire format. deserialize wraps raw bytes or a Message in a Decoder for
 * decode. decode validates the 40-byte header, reads the tree id inline at offset 8, then follows
 * the pointers at offsets 24 and 32 to the update and event arrays. Each element is decoded
 * through its own type. encode writes the same fields at the same offsets in the same order.
 */
package org.chromium.ax.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.Struct;

public final class AxUpdatesAndEvents extends Struct {
    /**
     * The header takes 8 bytes and the tree id runs from offset 8 up to 24; the update pointer is
     * at 24 and the event pointer at 32.
     */
    private static final int STRUCT_SIZE = 40;
    private static final DataHeader[] VERSION_ARRAY;
    private static final DataHeader DEFAULT_STRUCT_INFO;
    public AxEvent[] events;
    public AxTreeUpdate[] updates;
    public AxTreeId treeId;

    static {
        DataHeader[] dataHeaderArray = new DataHeader[1];
        DEFAULT_STRUCT_INFO = dataHeaderArray[0] = new DataHeader(40, 0);
        VERSION_ARRAY = dataHeaderArray;
    }

    private AxUpdatesAndEvents(int version) {
        super(40, version);
    }

    public AxUpdatesAndEvents() {
        this(0);
    }

    public static AxUpdatesAndEvents deserialize(Message message) {
        return AxUpdatesAndEvents.decode(new Decoder(message));
    }

    public static AxUpdatesAndEvents deserialize(ByteBuffer byteBuffer) {
        return AxUpdatesAndEvents.deserialize(new Message(byteBuffer, new ArrayList<>()));
    }

    public static AxUpdatesAndEvents decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        // Nesting depth is raised for the whole decode, and the finally block restores it even if
        // a nested decode throws.
        decoder.increaseStackDepth();
        try {
            Decoder elementDecoder;
            int version = decoder.readAndValidateDataHeader(VERSION_ARRAY).elementsOrVersion;
            AxUpdatesAndEvents axUpdatesAndEvents = new AxUpdatesAndEvents(version);
            // The tree id is decoded in place rather than through a pointer, so it fills the 16
            // bytes from offset 8, and the first pointer follows at offset 24.
            axUpdatesAndEvents.treeId = AxTreeId.decode(decoder, 8);
            Decoder updatesDecoder = decoder.readPointer(24, false);
            // Passing -1 places no fixed length on the update array.
            DataHeader dataHeader = updatesDecoder.readDataHeaderForPointerArray(-1);
            axUpdatesAndEvents.updates = new AxTreeUpdate[dataHeader.elementsOrVersion];
            for (int i = 0; i < dataHeader.elementsOrVersion; ++i) {
                // Each element pointer sits 8 + 8*i bytes into the array, past its header; with
                // three updates they are at 8, 16 and 24.
                elementDecoder = updatesDecoder.readPointer(i * 8 + 8, false);
                axUpdatesAndEvents.updates[i] = AxTreeUpdate.decode(elementDecoder);
            }
            Decoder eventsDecoder = decoder.readPointer(32, false);
            DataHeader dataHeader2 = eventsDecoder.readDataHeaderForPointerArray(-1);
            axUpdatesAndEvents.events = new AxEvent[dataHeader2.elementsOrVersion];
            int index = 0;
            while (index < dataHeader2.elementsOrVersion) {
                elementDecoder = eventsDecoder.readPointer(index * 8 + 8, false);
                axUpdatesAndEvents.events[index] = AxEvent.decode(elementDecoder);
                ++index;
            }
            return axUpdatesAndEvents;
        }
        finally {
            decoder.decreaseStackDepth();
        }
    }

    @Override
    protected final void encode(Encoder encoder) {
        Encoder encoder2 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        // The tree id is written inline at offset 8 before either array, the same order decode
        // uses.
        encoder2.encode(this.treeId, 8, false);
        Object object = this.updates;
        if (object != null) {
            object = encoder2.encodePointerArray(((AxTreeUpdate[])object).length, 24, -1);
            for (int i = 0; i < this.updates.length; ++i) {
                ((Encoder)object).encode(this.updates[i], i * 8 + 8, false);
            }
        } else {
            // A null update list is encoded with nullable set to false, matching the flag decode
            // uses for offset 24.
            encoder2.encodeNullPointer(24, false);
        }
        object = this.events;
        if (object != null) {
            // encoder2 now points into the event array, so nothing else in the struct can be
            // written after this; events must remain the last field encoded.
            encoder2 = encoder2.encodePointerArray(((AxEvent[])object).length, 32, -1);
            for (int i = 0; i < this.events.length; ++i) {
                encoder2.encode(this.events[i], i * 8 + 8, false);
            }
        } else {
            encoder2.encodeNullPointer(32, false);
        }
    }
}
