/*
 * Represents a single transform step (identity, perspective depth, skew, scale, translation,
 * rotation about an axis or a full matrix) as a seven-way Mojo union and converts it to and from
 * wire form. The setters record which step is held, encode writes only the value for that tag, and
 * decode rebuilds the object from the tag in the union header. Identity and perspective depth are
 * stored inline in the 8-byte payload, while the other five are written as pointers to separately
 * encoded structs.
 */
package org.chromium.viz.mojom;

import org.chromium.gfx.mojom.Transform;
import org.chromium.gfx.mojom.Vector2dF;
import org.chromium.gfx.mojom.Vector3dF;
import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.Union;

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public final class TransformOperation extends Union {

    // These tag numbers are the wire values written at offset+4, so renumbering them changes the
    // encoding.
    public static final class Tag {
        public static final int Identity = 0;
        public static final int PerspectiveDepth = 1;
        public static final int Skew = 2;
        public static final int Scale = 3;
        public static final int Translate = 4;
        public static final int Rotate = 5;
        public static final int Matrix = 6;
    }

    // There is one field per alternative with no shared storage; a setter changes only the tag and
    // its own field, so values from an earlier tag remain.
    private boolean mIdentity;
    private float mPerspectiveDepth;
    private Vector2dF mSkew;
    private Vector3dF mScale;
    private Vector3dF mTranslate;
    private AxisAngle mRotate;
    private Transform mMatrix;

    /**
     * Tags this union as Identity and sets it to identity.
     */
    public void setIdentity(boolean identity) {
        mTag = Tag.Identity;
        this.mIdentity = identity;
    }

    /**
     * Returns the Identity value; only meaningful when this union is tagged as Identity.
     */
    public boolean getIdentity() {
        return mIdentity;
         
    }

    /**
     * Tags this union as PerspectiveDepth and sets it to perspectiveDepth.
     */
    public void setPerspectiveDepth(float perspectiveDepth) {
        mTag = Tag.PerspectiveDepth;
        this.mPerspectiveDepth = perspectiveDepth;
    }

    /**
     * Returns the PerspectiveDepth value; only meaningful when this union is tagged as
     * PerspectiveDepth.
     */
    public float getPerspectiveDepth() {
        return mPerspectiveDepth;
         
    }

    /**
     * Tags this union as Skew and sets it to skew.
     */
    public void setSkew(Vector2dF skew) {
        mTag = Tag.Skew;
        this.mSkew = skew;
    }

    /**
     * Returns the Skew value; only meaningful when this union is tagged as Skew.
     */
    public Vector2dF getSkew() {
        return mSkew;
         
    }

    /**
     * Tags this union as Scale and sets it to scale.
     */
    public void setScale(Vector3dF scale) {
        mTag = Tag.Scale;
        this.mScale = scale;
    }

    /**
     * Returns the Scale value; only meaningful when this union is tagged as Scale.
     */
    public Vector3dF getScale() {
        return mScale;
         
    }

    /**
     * Tags this union as Translate and sets it to translate.
     */
    public void setTranslate(Vector3dF translate) {
        mTag = Tag.Translate;
        this.mTranslate = translate;
    }

    /**
     * Returns the Translate value; only meaningful when this union is tagged as Translate.
     */
    public Vector3dF getTranslate() {
        return mTranslate;
         
    }

    /**
     * Tags this union as Rotate and sets it to rotate.
     */
    public void setRotate(AxisAngle rotate) {
        mTag = Tag.Rotate;
        this.mRotate = rotate;
    }

    /**
     * Returns the Rotate value; only meaningful when this union is tagged as Rotate.
     */
    public AxisAngle getRotate() {
        return mRotate;
         
    }

    /**
     * Tags this union as Matrix and sets it to matrix.
     */
    public void setMatrix(Transform matrix) {
        mTag = Tag.Matrix;
        this.mMatrix = matrix;
    }

    /**
     * Returns the Matrix value; only meaningful when this union is tagged as Matrix.
     */
    public Transform getMatrix() {
        return mMatrix;
         
    }

    @Override
    protected final void encode(Encoder encoder0, int offset) {
        // Union slot layout is the size 16 at offset, the tag at offset+4 and the payload at
        // offset+8; with offset 0, a Scale tag of 3 lands at byte 4 and its pointer at byte 8.
        encoder0.encode(16, offset);
        encoder0.encode(mTag, offset + 4);
        switch (mTag) {
            case Tag.Identity:
                // The boolean is stored as bit 0 of the byte at offset+8, and decode reads it back
                // with the same bit index.
                encoder0.encode(mIdentity, offset + 8, 0);
                break;
            case Tag.PerspectiveDepth:
                // The float goes directly into the payload bytes with no pointer, matching
                // readFloat in decode.
                encoder0.encode(mPerspectiveDepth, offset + 8);
                break;
            case Tag.Skew:
                // From here on each alternative is a struct, so the payload holds a pointer to it.
                encoder0.encode(mSkew, offset + 8, false);
                break;
            case Tag.Scale:
                encoder0.encode(mScale, offset + 8, false);
                break;
            case Tag.Translate:
                encoder0.encode(mTranslate, offset + 8, false);
                break;
            case Tag.Rotate:
                encoder0.encode(mRotate, offset + 8, false);
                break;
            case Tag.Matrix:
                encoder0.encode(mMatrix, offset + 8, false);
                break;
            default:
                break;
        }
    }

    public TransformOperation() {
        super();
    }

    public static TransformOperation deserialize(Message message) {
        return decode(new Decoder(message).decoderForSerializedUnion(), 0);
    }

    public static final TransformOperation decode(Decoder decoder0, int offset) {
        DataHeader header = decoder0.readDataHeaderForUnion(offset);
        // A zero size means the union is absent, and null is returned.
        if (header.size == 0) {
          return null;
        }
        TransformOperation result = new TransformOperation();
        // The tag in elementsOrVersion picks the branch, and each branch fills its field first and
        // sets mTag last.
        switch (header.elementsOrVersion) {
            case Tag.Identity:
                result.mIdentity = decoder0.readBoolean(offset + 8, 0);
                result.mTag = Tag.Identity;
                break;
            case Tag.PerspectiveDepth:
                // Read inline, as written by encode's PerspectiveDepth branch, with no nested
                // decoder created.
                result.mPerspectiveDepth = decoder0.readFloat(offset + 8);
                result.mTag = Tag.PerspectiveDepth;
                break;
            case Tag.Skew:
                // Struct alternatives follow the pointer at offset+8 and hand the nested decoder
                // to that struct's own decode.
                result.mSkew = Vector2dF.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.Skew;
                break;
            case Tag.Scale:
                result.mScale = Vector3dF.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.Scale;
                break;
            case Tag.Translate:
                result.mTranslate = Vector3dF.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.Translate;
                break;
            case Tag.Rotate:
                result.mRotate = AxisAngle.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.Rotate;
                break;
            case Tag.Matrix:
                result.mMatrix = Transform.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.Matrix;
                break;
            default:
                // A tag outside 0..6 fills nothing and returns the object as constructed.
                break;
        }
        return result;
    }

}
