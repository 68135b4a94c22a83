/*
 * Sets up each plug-in test on fresh state. The static instances of the printer classes are
 * cleared so no printer survives from an earlier test. A new PluginHost then attaches the plug-in
 * and records every event, in order, in events. The fake SmartPosJni returned by freshDevices is
 * kept in sdk for the test to steer and inspect. Helpers build call arguments, decode barcodes
 * with ZXing and write images to temporary PNG files.
 */
package printer.plugin;

import android.graphics.Bitmap;

import app.printer.PrinterHub;
import app.printer.PrinterService;
import app.printer.ThermalPrinter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zcs.base.SmartPosJni;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import l4.h_2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Attaches the plug-in to a new host on new devices before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the host's event sink in the order the plug-in sends events, so index 0 is the
     * first event of the test.
     */
    protected final List<Object> events = new ArrayList<>();
    protected SmartPosJni sdk;
    protected PluginHost host;

    @Before
    public void attach() {
        sdk = freshDevices();
        host = new PluginHost(RuntimeEnvironment.getApplication(), events::add);
    }

    /** Drops the printer libraries' shared instances, as a new process would, and answers the new Z92. */
    public static SmartPosJni freshDevices() {
        PrinterHub.instance = null;
        PrinterService.instance = null;
        // Cleared because Z92PluginTest turns legacy mode on; h_2.absent is reset below because
        // TelpoPluginTest sets it to true.
        PrinterService.legacyMode = false;
        ThermalPrinter.instance = null;
        SmartPosJni.instance = null;
        h_2.absent = false;
        return SmartPosJni.a();
    }

    /** The arguments map of a call, from key and value pairs. */
    protected static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Pairs alternate key then value, so args("mode", 1) gives {mode=1}; an odd count throws
        // on the missing value, and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static Result decode(Bitmap image) throws Exception {
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels))));
    }

    protected String pngFile(Bitmap image) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The TemporaryFolder rule deletes the file after each test.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
