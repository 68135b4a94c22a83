/*
 * Exercises the Telpo path of the plug-in end to end through PluginHost. initTelpo creates the
 * printer object that telpo() reads back, and the tests check what that object recorded: printed
 * lines with their settings, feeds, images and the buffer. Text settings are applied when
 * printString runs, not when the text is added, and a rejected value leaves the previous setting
 * in force.
 */
package printer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import l4.h_2;

import org.junit.Test;

public class TelpoPluginTest extends PluginTestBase {
    private h_2 telpo() {
        return host.plugin.telpoPrinter;
    }

    @Test
    public void initTelpoStartsThePrinterAndStopsAnOldOne() {
        // The mode argument is stored on the printer, while a later call with null arguments still
        // succeeds.
        assertEquals("true", host.send("initTelpo", args("mode", 1)));
        assertEquals("Telpo TPS320 initialized successfully", ((Map<?, ?>) events.get(0)).get("message"));
        h_2 first = telpo();
        assertEquals(1, first.mode);

        assertEquals("true", host.send("initTelpo", null));
        // A second initTelpo stops the earlier printer and replaces it with a new object.
        assertFalse(first.started);
        assertNotSame(first, telpo());

        h_2.absent = true;
        assertEquals("error TELPO_INIT_ERROR: No Telpo printer found", host.send("initTelpo", null));
        // A failed init leaves no Telpo printer behind, so a print call afterwards reports not
        // ready.
        assertEquals("error PRINTER_NOT_READY: Telpo printer not initialized", host.send("printString", null));
    }

    @Test
    public void bufferedTextPrintsWithTheSettingsInForce() {
        host.send("initTelpo", null);
        host.send("addString", args("text", "one"));
        host.send("addString", args("text", "two"));
        host.send("setTextSize", args("size", 30));
        host.send("setFont", args("font", 2));
        host.send("setAlign", args("align", 1));
        host.send("setBold", args("bold", true));
        host.send("setUnderline", args("underline", true));
        host.send("setHighlight", args("highlight", true));
        host.send("setLineSpace", args("lines", 300));
        host.send("setGray", args("level", 3));
        assertEquals("error INVALID_SIZE: Size must be between 8 and 64", host.send("setTextSize", args("size", 65)));
        assertEquals("error INVALID_FONT: Font type must be 1 or 2 for Telpo", host.send("setFont", args("font", 0)));
        assertEquals("true", host.send("printString", null));
        // Both lines, one added before any setting changed, carry the same settings, with line
        // space 300 capped at 255 and the rejected size and font leaving 30 and 2.
        String settings = "line [size 30, font 2, align 1, bold, underline, highlight, line space 255, gray 3] ";
        assertEquals(Arrays.asList(settings + "one", settings + "two"), telpo().printed);

        host.send("setLineSpace", args("lines", -4));
        // A negative line space is raised to 0.
        assertEquals(0, telpo().lineSpace);
        host.send("addString", args("text", "gone"));
        assertEquals("true", host.send("clearString", null));
        assertEquals("true", host.send("reset", null));
        assertEquals(24, telpo().size);
        host.send("printString", null);
        // printed still holds the two earlier lines; the cleared buffer adds nothing on this
        // print.
        assertEquals(2, telpo().printed.size());
    }

    @Test
    public void walkPaperFeedsAndMeasureTextGrowsWithTextAndSize() {
        host.send("initTelpo", null);
        assertEquals("true", host.send("walkPaper", args("lines", 3)));
        assertEquals(Collections.singletonList("feed 3"), telpo().printed);

        int shortText = Integer.parseInt(host.send("measureText", args("text", "ab")));
        int longText = Integer.parseInt(host.send("measureText", args("text", "abcd")));
        host.send("setTextSize", args("size", 48));
        int larger = Integer.parseInt(host.send("measureText", args("text", "abcd")));
        // Only the order is checked: longer text and a larger size each give a wider measure.
        assertTrue(shortText > 0 && longText > shortText && larger > longText);
    }

    @Test
    public void printImagePrintsTheScaledCroppedImageAtOnce() throws Exception {
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(50, 50, Color.BLACK);
        String file = pngFile(image);
        host.send("initTelpo", null);
        assertEquals("true", host.send("printImage", args("path", file)));
        Bitmap printed = telpo().images.get(0);
        // The 100-pixel image comes out 384 wide, and blank rows are cropped, leaving only the few
        // rows around the single dot.
        assertEquals(384, printed.getWidth());
        assertTrue(printed.getHeight() < 5);

        // An image already at the default 384 by 128 is printed as it is.
        Bitmap exact = Bitmap.createBitmap(384, 128, Bitmap.Config.ARGB_8888);
        exact.eraseColor(Color.BLACK);
        assertEquals("true", host.send("printImage", args("path", pngFile(exact))));
        assertEquals(128, telpo().images.get(1).getHeight());
    }

    @Test
    public void printBarcodePrintsEachFormatThatDecodesBack() throws Exception {
        host.send("initTelpo", null);
        assertEquals("true", host.send("printBarcode", args("data", "A1-2")));
        // With no options the code is CODE_128 at 320 by 176, and decoding it back proves it is
        // readable.
        Bitmap code128 = telpo().images.get(0);
        assertEquals(320, code128.getWidth());
        assertEquals(176, code128.getHeight());
        assertEquals(BarcodeFormat.CODE_128, decode(code128).getBarcodeFormat());

        BarcodeFormat[] formats = {BarcodeFormat.CODE_93, BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE};
        // Formats 1, 2 and 3 give CODE_93, CODE_39 and QR_CODE; images.get(format) lines up
        // because image 0 is the CODE_128 above.
        for (int format = 1; format <= 3; format++) {
            host.send("printBarcode", args("data", "ABC123", "options", args("format", format, "width", 300, "height", 300)));
            Result result = decode(telpo().images.get(format));
            assertEquals(formats[format - 1], result.getBarcodeFormat());
            assertEquals("ABC123", result.getText());
        }
        assertTrue(host.send("printBarcode", args("data", "")).startsWith("error PRINT_BARCODE_ERROR: "));
    }

    @Test
    public void printColumnBuffersEachRowAsALine() {
        host.send("initTelpo", null);
        assertEquals("true", host.send("printColumn", args("columnWidths", Arrays.asList(10, 10),
                "columnAligns", Arrays.asList(0, 2), "columnTexts", Arrays.asList("Tea", "1.50"))));
        // The row is only buffered, in TableFormatter's layout: "1.50" right-aligned in 9
        // characters, a space, then a carriage return.
        assertEquals(Collections.singletonList("Tea       " + "     1.50 \r"), telpo().buffer);
    }
}
