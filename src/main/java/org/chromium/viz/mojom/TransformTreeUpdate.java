/*
 * Carries three scale factors and three lists (node ids affected by the outer viewport bounds
 * delta, sticky position data and anchor position scroll data) and converts them to and from a
 * 48-byte Mojo struct. The floats are packed at offsets 8, 12 and 16, the int list pointer sits at
 * 24 and the two struct lists at 32 and 40, and decode and encode must keep these offsets
 * identical. decode holds a raised decoder stack depth until its finally block, including when a
 * nested element decode throws.
 */
package org.chromium.viz.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.Struct;

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public final class TransformTreeUpdate extends Struct {

    private static final int STRUCT_SIZE = 48;
    // Only version 0 at 48 bytes is accepted by readAndValidateDataHeader in decode.
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];
    public float pageScaleFactor;
    public float deviceScaleFactor;
    public float deviceTransformScaleFactor;
    public int[] nodesAffectedByOuterViewportBoundsDelta;
    public StickyPositionNodeData[] stickyPositionData;
    public AnchorPositionScrollData[] anchorPositionScrollData;

    public TransformTreeUpdate() {
        this(0);
    }

    private TransformTreeUpdate(int version) {
        super(STRUCT_SIZE, version);
    }

    public static TransformTreeUpdate deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @SuppressWarnings("unchecked")
    public static TransformTreeUpdate deserialize(ByteBuffer data) {
        return deserialize(new Message(data, new ArrayList<>()));
    }


    @SuppressWarnings("unchecked")
    public static TransformTreeUpdate decode(Decoder decoder0) {
        if (decoder0 == null) {
            return null;
        }
        TransformTreeUpdate result;
        decoder0.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);

            
            result = new TransformTreeUpdate(mainDataHeader.elementsOrVersion);
            
            
            // Floats are 4 bytes each, so the three fill bytes 8 through 19, and the next 8-byte
            // pointer starts at 24 after 4 bytes of padding.
            result.pageScaleFactor = decoder0.readFloat(8);
            
            
            result.deviceScaleFactor = decoder0.readFloat(12);
            
            
            result.deviceTransformScaleFactor = decoder0.readFloat(16);
            
            
            // The int list is read as a pointed-to array at offset 24, using the same 0 and -1
            // arguments that encode passes when writing it.
            result.nodesAffectedByOuterViewportBoundsDelta = decoder0.readInts(24, 0, -1);
            
            
            Decoder decoder1 = decoder0.readPointer(32, false);
            {
                
                // Length comes from the array header, and entry i is a pointer at 8 + 8*i, so with
                // two entries reads happen at 8 and 16.
                DataHeader si1 = decoder1.readDataHeaderForPointerArray(-1);
                result.stickyPositionData = new StickyPositionNodeData[si1.elementsOrVersion];
                for (int i1 = 0; i1 < si1.elementsOrVersion; ++i1) {
                    
                    Decoder decoder2 = decoder1.readPointer(8 + 8 * i1, false);
                    result.stickyPositionData[i1] = StickyPositionNodeData.decode(decoder2);
                }
            }
            
            
            // decoder1 is reused for the second list because the first list has been fully read by
            // now.
            decoder1 = decoder0.readPointer(40, false);
            {
                
                DataHeader si1 = decoder1.readDataHeaderForPointerArray(-1);
                result.anchorPositionScrollData = new AnchorPositionScrollData[si1.elementsOrVersion];
                for (int i1 = 0; i1 < si1.elementsOrVersion; ++i1) {
                    
                    Decoder decoder2 = decoder1.readPointer(8 + 8 * i1, false);
                    result.anchorPositionScrollData[i1] = AnchorPositionScrollData.decode(decoder2);
                }
            }
            
        } finally {
            decoder0.decreaseStackDepth();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void encode(Encoder encoder) {
        Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        
        
        encoder0.encode(this.pageScaleFactor, 8);
        
        
        encoder0.encode(this.deviceScaleFactor, 12);
        
        
        encoder0.encode(this.deviceTransformScaleFactor, 16);
        
        
        encoder0.encode(this.nodesAffectedByOuterViewportBoundsDelta, 24, 0, -1);
        
        
        // A null list becomes a null pointer at offset 32 rather than an array.
        if (this.stickyPositionData == null) 
        {
            encoder0.encodeNullPointer(32, false);
        } else {
            Encoder encoder1 = encoder0.encodePointerArray(this.stickyPositionData.length, 32, -1);
            for (int i0 = 0; i0 < this.stickyPositionData.length; ++i0) {
                
                encoder1.encode(this.stickyPositionData[i0], 8 + 8 * i0, false);
            }
        }
        
        
        // The anchor list gets the same null-pointer handling, at offset 40.
        if (this.anchorPositionScrollData == null) 
        {
            encoder0.encodeNullPointer(40, false);
        } else {
            Encoder encoder1 = encoder0.encodePointerArray(this.anchorPositionScrollData.length, 40, -1);
            for (int i0 = 0; i0 < this.anchorPositionScrollData.length; ++i0) {
                
                // Element i goes at 8 + 8*i in the new pointer array, the layout decode reads.
                encoder1.encode(this.anchorPositionScrollData[i0], 8 + 8 * i0, false);
            }
        }
        
    }

}
