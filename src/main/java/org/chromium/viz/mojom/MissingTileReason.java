/*
 * Holds the integer codes for why a tile's contents are absent and checks decoded values against
 * them: isKnownValue accepts only 0 through 1, validate turns any other value into a
 * DeserializationException, and toKnownValue passes a value through unchanged.
 */
package org.chromium.viz.mojom;

import org.chromium.mojo.bindings.DeserializationException;

/**
 * The reasons that a quad in a frame is missing.
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class MissingTileReason {
    private static final boolean IS_EXTENSIBLE = false;

    public static final int OUT_OF_MEMORY = 0;

    public static final int RESOURCE_NOT_READY = 1;

    public static final int MIN_VALUE = 0;

    public static final int MAX_VALUE = 1;


    /**
     * Should be used to annotate int fields and parameters that represent the enum {@link MissingTileReason}.
     */
    public @interface EnumType {}

    
    private MissingTileReason() {}

    public static boolean isKnownValue(int value) {
        
        // The bounds match MIN_VALUE and MAX_VALUE, so for example 2 or -1 returns false.
        if (value < 0 || value > 1) {
            return false;
        }
        
        return true;
        
    }

    public static void validate(int value) {
        if (!isKnownValue(value)) {
            throw new DeserializationException("Invalid enum value.");
        }
    }

    public static int toKnownValue(int value) {
        return value;
    }

}
