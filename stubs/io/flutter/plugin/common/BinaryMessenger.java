// Stand-in for Flutter's BinaryMessenger: the host's registry of channel handlers. With no engine
// and no codec here, a channel registers its handler object itself under the channel's name.
package io.flutter.plugin.common;

/**
 * Takes any handler object, unlike Flutter's, whose handler must be a BinaryMessageHandler.
 */
public interface BinaryMessenger {
    /** Registers the handler of the named channel; null removes it. */
    void setMessageHandler(String channel, Object handler);
}
