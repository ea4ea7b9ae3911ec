/*
 * Holds a layer's tiling: its id, raster translation and scale, tile size, covering rectangle and
 * the tiles themselves, and moves them to and from a fixed 56-byte Mojo struct. decode and encode
 * use the same byte offsets, 8 for the id and 16 through 48 for five pointers, so a field moved in
 * one must move in the other. decode raises the decoder's stack depth for its whole run and lowers
 * it in a finally block, even when a nested decode throws.
 */
package org.chromium.viz.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.chromium.gfx.mojom.Rect;
import org.chromium.gfx.mojom.Size;
import org.chromium.gfx.mojom.Vector2dF;
import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.Struct;

/**
 * Contains a list of tiles and the properties associated with that tiling.
 */
@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public final class Tiling extends Struct {

    private static final int STRUCT_SIZE = 56;
    // Only version 0 is listed, so readAndValidateDataHeader in decode checks incoming headers
    // against this single 56-byte layout.
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];
    public long layerId;
    public Vector2dF rasterTranslation;
    public Vector2dF rasterScale;
    public Size tileSize;
    public Rect tilingRect;
    public Tile[] tiles;

    public Tiling() {
        this(0);
    }

    private Tiling(int version) {
        super(STRUCT_SIZE, version);
    }

    public static Tiling deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @SuppressWarnings("unchecked")
    public static Tiling deserialize(ByteBuffer data) {
        return deserialize(new Message(data, new ArrayList<>()));
    }


    @SuppressWarnings("unchecked")
    public static Tiling decode(Decoder decoder0) {
        // A null decoder yields a null Tiling instead of an exception.
        if (decoder0 == null) {
            return null;
        }
        Tiling result;
        decoder0.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);

            
            result = new Tiling(mainDataHeader.elementsOrVersion);
            
            
            result.layerId = decoder0.readLong(8);
            
            
            Decoder decoder1 = decoder0.readPointer(16, false);
            result.rasterTranslation = Vector2dF.decode(decoder1);
            
            
            decoder1 = decoder0.readPointer(24, false);
            result.rasterScale = Vector2dF.decode(decoder1);
            
            
            decoder1 = decoder0.readPointer(32, false);
            result.tileSize = Size.decode(decoder1);
            
            
            decoder1 = decoder0.readPointer(40, false);
            result.tilingRect = Rect.decode(decoder1);
            
            
            decoder1 = decoder0.readPointer(48, false);
            {
                
                // The element count comes from the array header, and -1 sets no expected length.
                DataHeader si1 = decoder1.readDataHeaderForPointerArray(-1);
                result.tiles = new Tile[si1.elementsOrVersion];
                for (int i1 = 0; i1 < si1.elementsOrVersion; ++i1) {
                    
                    // Each tile pointer is 8 bytes wide and follows an 8-byte header, so tile 2 is
                    // read at 8 + 16 = 24.
                    Decoder decoder2 = decoder1.readPointer(8 + 8 * i1, false);
                    result.tiles[i1] = Tile.decode(decoder2);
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
        
        
        encoder0.encode(this.layerId, 8);
        
        
        encoder0.encode(this.rasterTranslation, 16, false);
        
        
        encoder0.encode(this.rasterScale, 24, false);
        
        
        encoder0.encode(this.tileSize, 32, false);
        
        
        encoder0.encode(this.tilingRect, 40, false);
        
        
        // A null tiles array is written as a null pointer at offset 48 instead of as an array.
        if (this.tiles == null) 
        {
            encoder0.encodeNullPointer(48, false);
        } else {
            Encoder encoder1 = encoder0.encodePointerArray(this.tiles.length, 48, -1);
            for (int i0 = 0; i0 < this.tiles.length; ++i0) {
                
                // This mirrors the decode layout, with entry i at 8 + 8*i in the pointer array.
                encoder1.encode(this.tiles[i0], 8 + 8 * i0, false);
            }
        }
        
    }

}
