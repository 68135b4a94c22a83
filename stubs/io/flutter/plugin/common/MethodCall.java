// Stand-in for Flutter's MethodCall: a method name and the arguments that Dart's codec delivers.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key in the arguments map, or null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // JSONObject arguments throw here; Flutter's MethodCall reads them with opt.
        return (T) ((Map<String, Object>) arguments).get(key);
    }
}
