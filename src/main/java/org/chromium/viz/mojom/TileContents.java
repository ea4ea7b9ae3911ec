/*
 * Represents a tagged choice among a missing-tile reason code, a TileResource and an SkColor4f,
 * and converts it to and from the Mojo union wire form. Each setter records the tag and stores its
 * value, while encode writes only the field the tag selects, so the tag, not which fields are
 * non-null, decides what is sent. decode reads the tag from the union header, fills the matching
 * field and sets mTag to agree with it. deserialize starts that read at the beginning of a
 * serialized Message.
 */
package org.chromium.viz.mojom;

import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.Union;
import org.chromium.skia.mojom.SkColor4f;

/**
 * The contents of a tile: a reason it is missing, a single resource, or a solid color.
 */
@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public final class TileContents extends Union {

    public static final class Tag {
        public static final int MissingReason = 0;
        public static final int Resource = 1;
        public static final int SolidColor = 2;
    }

    // Backing fields for the three alternatives; setters never clear the others, so an earlier
    // value stays behind after the tag changes.
    private int mMissingReason;
    private TileResource mResource;
    private SkColor4f mSolidColor;

    /**
     * Tags this union as MissingReason and sets it to missingReason.
     */
    public void setMissingReason(int missingReason) {
        mTag = Tag.MissingReason;
        this.mMissingReason = missingReason;
    }

    /**
     * Returns the MissingReason value; only meaningful when this union is tagged as MissingReason.
     */
    public int getMissingReason() {
        return mMissingReason;
         
    }

    /**
     * Tags this union as Resource and sets it to resource.
     */
    public void setResource(TileResource resource) {
        mTag = Tag.Resource;
        this.mResource = resource;
    }

    /**
     * Returns the Resource value; only meaningful when this union is tagged as Resource.
     */
    public TileResource getResource() {
        return mResource;
         
    }

    /**
     * Tags this union as SolidColor and sets it to solidColor.
     */
    public void setSolidColor(SkColor4f solidColor) {
        mTag = Tag.SolidColor;
        this.mSolidColor = solidColor;
    }

    /**
     * Returns the SolidColor value; only meaningful when this union is tagged as SolidColor.
     */
    public SkColor4f getSolidColor() {
        return mSolidColor;
         
    }

    @Override
    protected final void encode(Encoder encoder0, int offset) {
        // The union slot is 16 bytes: the size at offset, the tag at offset+4 and the value at
        // offset+8, so at offset 0 a reason code of 1 goes to byte 8.
        encoder0.encode(16, offset);
        encoder0.encode(mTag, offset + 4);
        switch (mTag) {
            case Tag.MissingReason:
                encoder0.encode(mMissingReason, offset + 8);
                break;
            case Tag.Resource:
                encoder0.encode(mResource, offset + 8, false);
                break;
            case Tag.SolidColor:
                encoder0.encode(mSolidColor, offset + 8, false);
                break;
            default:
                break;
        }
    }

    public TileContents() {
        super();
    }

    public static TileContents deserialize(Message message) {
        return decode(new Decoder(message).decoderForSerializedUnion(), 0);
    }

    public static final TileContents decode(Decoder decoder0, int offset) {
        DataHeader header = decoder0.readDataHeaderForUnion(offset);
        // A zero-size header marks an absent union, so null is returned rather than an empty
        // TileContents.
        if (header.size == 0) {
          return null;
        }
        TileContents result = new TileContents();
        switch (header.elementsOrVersion) {
            case Tag.MissingReason:
                result.mMissingReason = decoder0.readInt(offset + 8);
                // Reason codes outside 0..1 are rejected with a DeserializationException before
                // the tag is set, so a bad code never yields a TileContents.
                MissingTileReason.validate(result.mMissingReason);
                result.mMissingReason = MissingTileReason.toKnownValue(result.mMissingReason);
                result.mTag = Tag.MissingReason;
                break;
            case Tag.Resource:
                result.mResource = TileResource.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.Resource;
                break;
            case Tag.SolidColor:
                result.mSolidColor = SkColor4f.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.SolidColor;
                break;
            default:
                break;
        }
        return result;
    }

}
