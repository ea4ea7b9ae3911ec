/*
 * Represents one of three easing forms, a cubic Bézier, a steps function or a list of linear
 * easing points, as a Mojo union and converts it to and from wire form. A setter sets the tag and
 * its field; encode consults only mTag to pick what to write, and decode reads the tag from the
 * union header and fills just that field. The linear form is an array, so it is written as a
 * pointer to an array of pointers rather than as a single struct pointer.
 */
package org.chromium.viz.mojom;

import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.Union;

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public final class TimingFunction extends Union {

    public static final class Tag {
        public static final int CubicBezier = 0;
        public static final int Steps = 1;
        public static final int Linear = 2;
    }

    // The alternatives share no storage; setters never clear the other two, so older values remain
    // after the tag changes.
    private CubicBezierTimingFunction mCubicBezier;
    private StepsTimingFunction mSteps;
    private LinearEasingPoint[] mLinear;

    /**
     * Tags this union as CubicBezier and sets it to cubicBezier.
     */
    public void setCubicBezier(CubicBezierTimingFunction cubicBezier) {
        mTag = Tag.CubicBezier;
        this.mCubicBezier = cubicBezier;
    }

    /**
     * Returns the CubicBezier value; only meaningful when this union is tagged as CubicBezier.
     */
    public CubicBezierTimingFunction getCubicBezier() {
        return mCubicBezier;
         
    }

    /**
     * Tags this union as Steps and sets it to steps.
     */
    public void setSteps(StepsTimingFunction steps) {
        mTag = Tag.Steps;
        this.mSteps = steps;
    }

    /**
     * Returns the Steps value; only meaningful when this union is tagged as Steps.
     */
    public StepsTimingFunction getSteps() {
        return mSteps;
         
    }

    /**
     * Tags this union as Linear and sets it to linear.
     */
    public void setLinear(LinearEasingPoint[] linear) {
        mTag = Tag.Linear;
        this.mLinear = linear;
    }

    /**
     * Returns the Linear array; only meaningful when this union is tagged as Linear.
     */
    public LinearEasingPoint[] getLinear() {
        return mLinear;
         
    }

    @Override
    protected final void encode(Encoder encoder0, int offset) {
        // Writes the 16-byte union slot: the size, then the tag at offset+4, then the value's
        // pointer at offset+8.
        encoder0.encode(16, offset);
        encoder0.encode(mTag, offset + 4);
        switch (mTag) {
            case Tag.CubicBezier:
                encoder0.encode(mCubicBezier, offset + 8, false);
                break;
            case Tag.Steps:
                encoder0.encode(mSteps, offset + 8, false);
                break;
            case Tag.Linear:
                
                // A null linear list is encoded as a null pointer in the union slot, not as an
                // array.
                if (mLinear == null) 
                {
                    encoder0.encodeNullPointer(offset + 8, false);
                } else {
                    Encoder encoder1 = encoder0.encodePointerArray(mLinear.length, offset + 8, -1);
                    for (int i0 = 0; i0 < mLinear.length; ++i0) {
                        
                        // Each point's pointer sits 8 bytes apart after the 8-byte array header,
                        // so three points land at 8, 16 and 24.
                        encoder1.encode(mLinear[i0], 8 + 8 * i0, false);
                    }
                }
                
                
                break;
            default:
                break;
        }
    }

    public TimingFunction() {
        super();
    }

    public static TimingFunction deserialize(Message message) {
        return decode(new Decoder(message).decoderForSerializedUnion(), 0);
    }

    public static final TimingFunction decode(Decoder decoder0, int offset) {
        DataHeader header = decoder0.readDataHeaderForUnion(offset);
        // Zero size denotes an absent union, so callers get null.
        if (header.size == 0) {
          return null;
        }
        TimingFunction result = new TimingFunction();
        // Tag values other than 0, 1 and 2 fall to default and return a TimingFunction with no
        // field filled.
        switch (header.elementsOrVersion) {
            case Tag.CubicBezier:
                result.mCubicBezier = CubicBezierTimingFunction.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.CubicBezier;
                break;
            case Tag.Steps:
                result.mSteps = StepsTimingFunction.decode(decoder0.readPointer(offset + 8, false));
                result.mTag = Tag.Steps;
                break;
            case Tag.Linear:
                
                {
                    
                    Decoder decoder1 = decoder0.readPointer(offset + 8, false);
                    // The array length is taken from the header the sender wrote, and -1 sets no
                    // expected length.
                    DataHeader si1 = decoder1.readDataHeaderForPointerArray(-1);
                    result.mLinear = new LinearEasingPoint[si1.elementsOrVersion];
                    for (int i1 = 0; i1 < si1.elementsOrVersion; ++i1) {
                        
                        Decoder decoder2 = decoder1.readPointer(8 + 8 * i1, false);
                        result.mLinear[i1] = LinearEasingPoint.decode(decoder2);
                    }
                }
                
                result.mTag = Tag.Linear;
                break;
            default:
                break;
        }
        return result;
    }

}
