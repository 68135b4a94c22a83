/*
 * Exercises the Z92 path through PluginHost against the fake SmartPosJni, whose paper buffer holds
 * every printed row as packed bits. Tests queue text, images and codes, call go, then read the
 * paper back. paperImage turns the bits into a bitmap ZXing can decode, and inkRuns groups
 * adjacent inked rows into blocks whose extents give height, boldness and position. Unlike Telpo,
 * each text setting applies to lines added after it, so one go prints differently styled lines.
 * The last tests check error replies and which printer each call needs.
 */
package printer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.printer.PrinterService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class Z92PluginTest extends PluginTestBase {
    private int rows() {
        // Every row takes the same number of bytes, so the paper size divided by it is the row
        // count.
        return sdk.paper.size() / sdk.rowBytes();
    }

    /** The paper as an image: each set bit a black dot. */
    private Bitmap paperImage() {
        byte[] paper = sdk.paper.toByteArray();
        int width = sdk.rowBytes() * 8;
        int[] pixels = new int[width * rows()];
        for (int i = 0; i < pixels.length; i++) {
            // Bits run from the high end of each byte: pixel 9 is byte 1, bit 6, mask 0x40.
            pixels[i] = (paper[i / 8] >> (7 - i % 8) & 1) == 1 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, width, rows(), Bitmap.Config.ARGB_8888);
    }

    /** Per run of inked rows: {first row, last row, leftmost ink, rightmost ink, dark dots}. */
    private List<int[]> inkRuns() {
        Bitmap paper = paperImage();
        List<int[]> runs = new ArrayList<>();
        int[] run = null;
        for (int y = 0; y < paper.getHeight(); y++) {
            int left = -1, right = -1, count = 0;
            for (int x = 0; x < paper.getWidth(); x++) {
                if (paper.getPixel(x, y) == Color.BLACK) {
                    if (left < 0) left = x;
                    right = x;
                    count++;
                }
            }
            // A row with no ink ends the current run, so lines separated by blank rows come back
            // as separate runs.
            if (left < 0) {
                run = null;
            } else if (run == null) {
                run = new int[] {y, y, left, right, count};
                runs.add(run);
            } else {
                run[1] = y;
                run[2] = Math.min(run[2], left);
                run[3] = Math.max(run[3], right);
                run[4] += count;
            }
        }
        return runs;
    }

    @Test
    public void attachRegistersChannelsSendsEventsAndDetachStops() {
        assertEquals(new HashSet<>(Arrays.asList("tps300_telpo", "tps300_telpo_events")), host.handlers.keySet());
        assertEquals("not implemented", host.send("printPdf", null));
        assertEquals("true", host.send("initZ92", null));
        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals("status", event.get("type"));
        assertEquals("Z92 initialized successfully", event.get("message"));
        assertTrue(event.get("timestamp") instanceof Long);

        host.detach();
        assertTrue(host.handlers.isEmpty());
        // After detach both channel handlers are gone and the Z92 no longer reports ready.
        assertFalse(host.plugin.isZ92Ready());
    }

    @Test
    public void initZ92PowersOnAndRetriesAndAFailureKeepsTheActivePrinter() {
        sdk.poweredOff = true;
        assertEquals("true", host.send("initZ92", null));
        // initZ92 powers the device on when it finds it off.
        assertFalse(sdk.poweredOff);

        assertEquals("true", host.send("initTelpo", args("mode", 0)));
        sdk.poweredOff = true;
        sdk.powerFault = true;
        assertEquals("error Z92_INIT_ERROR: Z92 initialization failed", host.send("initZ92", null));
        // The failed Z92 init keeps the Telpo printer set up before it active, so printString
        // still works.
        assertEquals("true", host.send("printString", null));
    }

    @Test
    public void textIsPrintedAsStyledAndAligned() {
        host.send("initZ92", null);
        host.send("setTextSize", args("size", 20));
        host.send("addString", args("text", "HELLO"));
        host.send("setStyle", args("bold", true, "italic", false));
        host.send("addString", args("text", "HELLO"));
        host.send("setTextSize", args("size", 40));
        host.send("setFont", args("font", 1));
        host.send("setAlign", args("align", 1));
        host.send("addString", args("text", "HELLO"));
        host.send("setAlign", args("align", 2));
        host.send("addString", args("text", "HELLO"));
        assertEquals("true", host.send("go", null));

        List<int[]> runs = inkRuns();
        assertEquals(4, runs.size());
        int[] normal = runs.get(0), bold = runs.get(1), centre = runs.get(2), opposite = runs.get(3);
        assertTrue(bold[4] > normal[4]);
        // Same text and size, so the bold line has more dark dots; size 40 against 20 makes the
        // third run over one and a half times as tall.
        assertTrue(centre[1] - centre[0] > 1.5 * (normal[1] - normal[0]));
        assertTrue(normal[2] < 5);
        // Centred text sits within 4 dots of dot 192, while right-aligned text ends past dot 370.
        assertEquals(192, (centre[2] + centre[3]) / 2.0, 4);
        assertTrue(opposite[3] > 370);
    }

    @Test
    public void goSendsOneCallInLegacyModeWithTheZ91SwitchAndFailsWithNoPages() {
        host.send("initZ92", null);
        assertTrue(host.send("go", null).startsWith("error PLUGIN_ERROR: "));
        // A go with nothing queued fails and also emits an event of type "error".
        assertEquals("error", ((Map<?, ?>) events.get(events.size() - 1)).get("type"));

        PrinterService.legacyMode = true;
        ShadowBuild.setModel("Z91");
        host.send("addString", args("text", "HELLO"));
        host.send("addString", args("text", "WORLD"));
        assertEquals("true", host.send("go", null));
        // In legacy mode the whole page goes out in one sdkPrnBitmap2 call the size of the paper,
        // wrapped on a Z91 between volts off and volts on.
        assertEquals(Arrays.asList("sdkZ91mVoltsOff", "sdkPrnBitmap2 " + sdk.paper.size(), "sdkZ91mVoltsOn"), sdk.printCalls);
        assertEquals(2, inkRuns().size());
    }

    @Test
    public void printImageIsScaledCroppedAndCentred() throws Exception {
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int y = 40; y < 60; y++) {
            for (int x = 0; x < 100; x++) {
                image.setPixel(x, y, Color.BLACK);
            }
        }
        String file = pngFile(image);
        host.send("initZ92", null);
        Map<String, Object> options = args("width", 192, "height", 64);
        assertEquals("true", host.send("printImage", args("path", file, "options", options)));
        assertEquals("true", host.send("go", null));

        // 64 rows scaled from 100 keep the 20 inked ones as about 13; the blank ones are cropped.
        assertEquals(rows(), inkRuns().get(0)[1] + 1);
        // 20 × 64 / 100 = 12.8, hence 13 within 1.
        assertEquals(13, rows(), 1);
        assertEquals(96, inkRuns().get(0)[2]);
        // The 192-dot width spans dots 96 to 287 inclusive, centring the image on dot 192 like the
        // text.
        assertEquals(287, inkRuns().get(0)[3]);

        sdk.paperOut = true;
        // With paperOut set the same call fails with PAPER_OUT.
        assertEquals("error PAPER_OUT: No paper in printer",
                host.send("printImage", args("path", file, "options", options)));
        assertEquals("error IMAGE_ERROR: Could not load image from path: /missing.png",
                host.send("printImage", args("path", "/missing.png")));
    }

    @Test
    public void printQrCodeIsACentredCodeOfTheAskedSize() throws Exception {
        host.send("initZ92", null);
        assertEquals("true", host.send("printQrCode", args("data", "receipt 42", "options", args("width", 160, "height", 160))));
        assertEquals("true", host.send("go", null));
        // The whole paper decodes as the code's text, and 160 rows show it was printed at the
        // asked height.
        assertEquals("receipt 42", decode(paperImage()).getText());
        assertEquals(160, rows());
        int[] code = inkRuns().get(0);
        assertEquals(192, (code[2] + code[3]) / 2.0, 4);
        // Empty data cannot be made into a QR code and returns PLUGIN_ERROR.
        assertTrue(host.send("printQrCode", args("data", "")).startsWith("error PLUGIN_ERROR: "));
    }

    @Test
    public void printBarCode128IsACentredCodeWithItsTextBelow() throws Exception {
        host.send("initZ92", null);
        assertEquals("true", host.send("printBarCode128", args("data", "12345678", "options", args("width", 300, "height", 120))));
        assertEquals("true", host.send("go", null));
        assertEquals("12345678", decode(paperImage()).getText());
        assertEquals(120, rows());
        List<int[]> runs = inkRuns();
        // Two runs, the bars and then the narrower text below them after a blank gap, within 120
        // rows in all.
        assertEquals(2, runs.size());
        int[] bars = runs.get(0), text = runs.get(1);
        assertEquals(192, (bars[2] + bars[3]) / 2.0, 4);
        assertTrue(text[3] - text[2] < bars[3] - bars[2]);
    }

    @Test
    public void printColumnPrintsEachRowAsALine() {
        host.send("initZ92", null);
        Map<String, Object> table = args("columnWidths", Arrays.asList(10, 10), "columnAligns", Arrays.asList(0, 2),
                "columnTexts", Arrays.asList("ABCDEFGHIJKL", "X"));
        assertEquals("true", host.send("printColumn", table));
        assertEquals("true", host.send("go", null));
        // "ABCDEFGHIJKL" wraps at 9 characters in a 10-wide column, so one table row prints as two
        // lines.
        assertEquals(2, inkRuns().size());

        table.put("columnAligns", Arrays.asList(0));
        assertEquals("true", host.send("printColumn", table));
        // With one align for two columns TableFormatter prints nothing; printColumn still answers
        // true, and the error shows only when go has nothing to print.
        assertTrue(host.send("go", null).startsWith("error PLUGIN_ERROR: "));
    }

    @Test
    public void callsAnswerNotReadyWithoutTheirPrinter() {
        assertEquals("error PRINTER_NOT_READY: No printer initialized", host.send("addString", args("text", "a")));
        host.send("initZ92", null);
        for (String telpoOnly : new String[] {"printString", "setBold", "setLineSpace", "measureText", "printBarcode"}) {
            // With only the Z92 active, calls only the Telpo takes report the Telpo as not ready.
            assertEquals("error PRINTER_NOT_READY: Telpo printer not initialized", host.send(telpoOnly, args("data", "1")));
        }
        assertEquals("null", host.send("stop", null));
        for (String z92 : new String[] {"go", "printQrCode", "printBarCode128", "setStyle"}) {
            // stop answered success with null and left the Z92 inactive, so its own calls now
            // report it not ready, and setTextSize reports no printer at all.
            assertEquals("error PRINTER_NOT_READY: Z92 printer not initialized", host.send(z92, args("data", "1")));
        }
        assertEquals("error PRINTER_NOT_READY: No printer initialized", host.send("setTextSize", args("size", 20)));
        assertTrue(sdk.paper.size() == 0);
    }
}
