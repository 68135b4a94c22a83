/*
 * Stands in for the engine side of the plug-in's channels. The host is the binary messenger of the
 * binding it hands the plug-in, so every handler the plug-in registers lands in handlers under its
 * channel name. The constructor then starts the event stream with the caller's sink. send
 * dispatches a MethodCall to the handler on "tps300_telpo" and turns whichever Result callback
 * fires into a string. Calls belong between construction and detach.
 */
package printer.plugin;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the Flutter engine's part for the example and the tests: attaches the real PrinterPlugin,
 * listens on the event channel it registers and sends Dart's calls through the method channel's
 * handler, wording each reply as the example prints it.
 */
public class PluginHost implements BinaryMessenger {
    public final Map<String, Object> handlers = new HashMap<>();
    public final PrinterPlugin plugin = new PrinterPlugin();
    public final FlutterPlugin.FlutterPluginBinding binding;

    public PluginHost(Context context, EventChannel.EventSink listener) {
        binding = new FlutterPlugin.FlutterPluginBinding(context, this);
        plugin.onAttachedToEngine(binding);
        ((EventChannel.StreamHandler) handlers.get("tps300_telpo_events")).onListen(null, listener);
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        // A null handler deletes the channel's entry, so the map lists only channels that
        // currently have a handler.
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The reply: the value, "error CODE: message" or "not implemented". */
    public String send(String method, Map<String, Object> arguments) {
        // A one-element array lets the anonymous Result write its answer back to this method.
        String[] reply = new String[1];
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get("tps300_telpo");
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply[0] = String.valueOf(value);
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = "error " + code + ": " + message;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        // Stays null if the handler has not answered by the time onMethodCall returns; a success
        // with null comes back instead as the string "null".
        return reply[0];
    }

    public void detach() {
        plugin.onDetachedFromEngine(binding);
    }
}
