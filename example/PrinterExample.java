/*
 * Drives the plug-in from a text script under Robolectric. A PluginHost is built with a sink that
 * prints each event. Every script line is split into a method name and an optional JSON argument
 * object, the arguments are turned into plain Java maps and lists, and the call is sent through
 * the host before its reply string is printed. The host must exist before any line is sent, since
 * its constructor attaches the plug-in and starts the event stream, and detach runs once after the
 * last line.
 */
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer.plugin.PluginHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: attaches PrinterPlugin as Flutter's engine would and sends it the calls in the file
 * named by the system property "calls" (default example/calls.txt), one a line: the method, then
 * optionally its arguments as a JSON object. Prints each reply and each event.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterExample {

    @Test
    public void run() throws Exception {
        // The sink casts every event to a Map, so each event the plug-in emits must be a map
        // carrying "type" and "message".
        PluginHost host = new PluginHost(RuntimeEnvironment.getApplication(), event -> {
            Map<?, ?> status = (Map<?, ?>) event;
            System.out.println("event " + status.get("type") + ": " + status.get("message"));
        });
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
        // An empty file fails the run here, rather than passing with nothing sent.
        assertTrue("no calls", !lines.isEmpty());
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The method is everything before the first space, so "setAlign {"align": 1}" gives
            // method setAlign and arguments {align=1}; a line with no space sends null arguments.
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            Map<String, Object> arguments = space < 0 ? null : toMap(new JSONObject(line.substring(space + 1)));
            String reply = host.send(method, arguments);
            System.out.println(method + " -> " + reply);
        }
        host.detach();
    }

    /** As Dart's codec delivers a map: String, Integer, Boolean, nested Map and List. */
    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        // JSONObject.keys returns an Iterator, and the cast method reference turns it into an
        // Iterable the for-each loop can walk.
        for (String key : (Iterable<String>) json::keys) {
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null; other values stay as org.json parsed them, so a small whole
        // number arrives as an Integer.
        return value == JSONObject.NULL ? null : value;
    }
}
