/*
 * Tests two ThermalPrinter paths on the fake SmartPosJni. The first is a 576-dot wide head
 * splitting a tall page into bounded bitmap calls, packing the page one bit per dot and emptying
 * the page queue after printing. The second is a padded QR image whose quiet zone scales with the
 * requested width.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zcs.base.SmartPosJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import printer.plugin.PluginTestBase;

@RunWith(RobolectricTestRunner.class)
public class ThermalPrinterTest {

    @Test
    public void wideHeadSendsLargeImagesInChunks() {
        SmartPosJni sdk = PluginTestBase.freshDevices();
        sdk.wideHead = true;
        ThermalPrinter printer = ThermalPrinter.getInstance(sdk);
        // 576 dots at one bit each make 72 bytes a row, which the chunk sizes below depend on.
        assertEquals(576, printer.width);
        assertEquals((byte) 0x80, sdk.printerType);

        // 800 rows of 72 bytes: one full chunk of 0xD800 bytes and the 2304 that remain.
        Bitmap page = Bitmap.createBitmap(576, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        for (int x = 0; x < 576; x++) {
            page.setPixel(x, 799, Color.BLACK);
        }
        printer.pages.add(page);
        assertEquals(0, printer.printPagesDefault());

        // 0xD800 bytes is 768 rows of 72, and the other 32 rows give 32 × 72 = 2304.
        assertEquals(Arrays.asList("sdkPrnBitmap 55296", "sdkPrnBitmap 2304"), sdk.printCalls);
        byte[] paper = sdk.paper.toByteArray();
        byte[] lastRow = new byte[72];
        Arrays.fill(lastRow, (byte) 0xFF);
        // A black pixel becomes a set bit, so the black bottom row is 72 bytes of 0xFF while the
        // row above stays all zero.
        assertArrayEquals(lastRow, Arrays.copyOfRange(paper, 799 * 72, 800 * 72));
        assertArrayEquals(new byte[72], Arrays.copyOfRange(paper, 798 * 72, 799 * 72));
        assertTrue(printer.pages.isEmpty());
    }

    @Test
    public void paddedQrCodeKeepsFiveModulesOfQuietZoneAtTheAskedWidth() throws Exception {
        Bitmap qr = ThermalPrinter.createQrCodeImage("data", 200, 200, true);
        assertEquals(200, qr.getWidth());
        assertEquals("data", PluginTestBase.decode(qr).getText());

        // "data" at level Q is 21 modules; with 5 on each side 31 modules span 200 pixels.
        int firstDark = 0;
        while (Color.red(qr.getPixel(firstDark, qr.getHeight() / 2)) > 128) {
            firstDark++;
        }
        // 200 / 31 is about 6.45 pixels a module, so the quiet zone ends near pixel 32; the 1.5
        // allows for rounding.
        assertEquals(5 * 200 / 31.0, firstDark, 1.5);
    }
}
