/*
 * Stand-in for org.chromium.mojo.bindings.DeserializationException of Chromium's Mojo Java
 * bindings (not the library).
 */
package org.chromium.mojo.bindings;

public class DeserializationException extends RuntimeException {
    public DeserializationException(String message) {
        super(message);
    }
}
