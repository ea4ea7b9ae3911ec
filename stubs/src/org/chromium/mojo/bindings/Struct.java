/*
 * Stand-in for org.chromium.mojo.bindings.Struct of Chromium's Mojo Java bindings (not the
 * library): the base of generated mojom structs.
 */
package org.chromium.mojo.bindings;

public abstract class Struct {
    private final int encodedBaseSize;
    private final int version;

    protected Struct(int encodedBaseSize, int version) {
        this.encodedBaseSize = encodedBaseSize;
        this.version = version;
    }

    protected abstract void encode(Encoder encoder);
}
