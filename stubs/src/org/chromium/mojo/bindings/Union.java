/*
 * Stand-in for org.chromium.mojo.bindings.Union of Chromium's Mojo Java bindings (not the
 * library): the base of generated mojom unions; mTag says which field is set.
 */
package org.chromium.mojo.bindings;

public abstract class Union {
    protected int mTag = -1;

    public int which() {
        return mTag;
    }

    protected abstract void encode(Encoder encoder, int offset);
}
