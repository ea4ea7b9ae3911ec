/*
 * Stand-in for org.chromium.mojo.bindings.Decoder of Chromium's Mojo Java bindings (not the
 * library). Mojo deserialization belongs to the browser engine, which is not in this build:
 * making a decoder fails, and the other members exist so the generated mojom classes compile.
 */
package org.chromium.mojo.bindings;

public class Decoder {
    public Decoder(Message message) {
        throw unavailable();
    }

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException("Mojo deserialization is not in this build");
    }

    public Decoder decoderForSerializedUnion() {
        throw unavailable();
    }

    public void increaseStackDepth() {
        throw unavailable();
    }

    public void decreaseStackDepth() {
        throw unavailable();
    }

    public DataHeader readAndValidateDataHeader(DataHeader[] versionArray) {
        throw unavailable();
    }

    public DataHeader readDataHeaderForPointerArray(int expectedLength) {
        throw unavailable();
    }

    public DataHeader readDataHeaderForUnion(int offset) {
        throw unavailable();
    }

    public Decoder readPointer(int offset, boolean nullable) {
        throw unavailable();
    }

    public boolean readBoolean(int offset, int bit) {
        throw unavailable();
    }

    public int readInt(int offset) {
        throw unavailable();
    }

    public long readLong(int offset) {
        throw unavailable();
    }

    public float readFloat(int offset) {
        throw unavailable();
    }

    public int[] readInts(int offset, int arrayNullability, int expectedLength) {
        throw unavailable();
    }
}
