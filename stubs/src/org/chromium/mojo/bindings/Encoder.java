/*
 * Stand-in for org.chromium.mojo.bindings.Encoder of Chromium's Mojo Java bindings (not the
 * library). Mojo serialization belongs to the browser engine, which is not in this build; no
 * encoder can be made, and these members exist so the generated mojom classes compile.
 */
package org.chromium.mojo.bindings;

public class Encoder {
    private Encoder() {
    }

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException("Mojo serialization is not in this build");
    }

    public Encoder getEncoderAtDataOffset(DataHeader dataHeader) {
        throw unavailable();
    }

    public void encode(boolean value, int offset, int bit) {
        throw unavailable();
    }

    public void encode(int value, int offset) {
        throw unavailable();
    }

    public void encode(long value, int offset) {
        throw unavailable();
    }

    public void encode(float value, int offset) {
        throw unavailable();
    }

    public void encode(Struct value, int offset, boolean nullable) {
        throw unavailable();
    }

    public void encode(Union value, int offset, boolean nullable) {
        throw unavailable();
    }

    public void encode(int[] values, int offset, int arrayNullability, int expectedLength) {
        throw unavailable();
    }

    public Encoder encodePointerArray(int length, int offset, int expectedLength) {
        throw unavailable();
    }

    public void encodeNullPointer(int offset, boolean nullable) {
        throw unavailable();
    }
}
