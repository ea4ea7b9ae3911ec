/*
 * Stand-in for org.chromium.mojo.bindings.DataHeader of Chromium's Mojo Java bindings (not the
 * library): the size and element count (or version) heading a serialized struct, array or union.
 */
package org.chromium.mojo.bindings;

public final class DataHeader {
    public final int size;
    public final int elementsOrVersion;

    public DataHeader(int size, int elementsOrVersion) {
        this.size = size;
        this.elementsOrVersion = elementsOrVersion;
    }
}
