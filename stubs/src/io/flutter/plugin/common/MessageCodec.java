/*
 * Stand-in for io.flutter.plugin.common.MessageCodec of the Flutter embedding (not the library).
 * The stand-in engine runs no Dart, so messages never become bytes: carry() gives a message as
 * the other side of a channel receives it.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
    T carry(T message);
}
