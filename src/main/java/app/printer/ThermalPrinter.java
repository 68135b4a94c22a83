/*
 * Builds a print job for a thermal printer as a queue of white-backed bitmap strips and sends it
 * through the native SDK. The append methods render text through a StaticLayout, barcodes and QR
 * codes through ZXing, or take caller bitmaps, and add each as one strip. printPageBitmap stacks
 * the strips into one image, packs it to one bit per pixel and sends it whole or in slices, then
 * empties the queue. The singleton reads its width and slice size from the printer when built, so
 * the SDK must be set first.
 */
package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.format.PrintFont;
import app.format.PrintFontStyle;
import app.format.PrintTextFormat;
import app.utils.BitmapUtils;
import app.utils.DeviceUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zcs.base.SmartPosJni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThermalPrinter {
    public static ThermalPrinter instance;
    public static SmartPosJni sdk;

    /**
     * Set by the constructor when the printer reports a wide model; width 576 and chunkSize 0xD800
     * go with it, 384 and 0xC000 otherwise.
     */
    public boolean wideModel = false;
    public int width = 384;
    public int height = 273;
    /**
     * Both sizes hold whole rows: 0xC000 is 1024 rows of 48 bytes at width 384, and 0xD800 is 768
     * rows of 72 bytes at width 576.
     */
    public int chunkSize = 0xC000;
    /**
     * Strips for the next print, top to bottom in append order.
     */
    public final List<Bitmap> pages = new ArrayList<>();
    public boolean pending = false;

    public ThermalPrinter() {
        pages.clear();
        // If the info query fails, the SDK is initialised and the query retried once; on a second
        // failure the narrow defaults stay. Only the low four bits of the first byte are checked,
        // and any nonzero value selects the wide layout.
        byte[] printerInfo = new byte[4];
        int result = sdk.sdkPrnGetInfo(printerInfo);
        if (result != 0) {
            sdk.sdkSysInit();
            result = sdk.sdkPrnGetInfo(printerInfo);
        }
        if (result == 0) {
            int modelBits = printerInfo[0] & 0x0F;
            if (modelBits != 0) {
                wideModel = true;
                width = 576;
                height = 720;
                chunkSize = 0xD800;
            }
        }
        Log.d("Debug", "info = " + printerInfo[0] + ", " + printerInfo[1] + ", " + printerInfo[2] + ", " + printerInfo[3]);
        setPrinterType(wideModel ? (byte) 0x80 : 0);
        Log.d("Debug", "new printer width = " + width);
    }

    public static ThermalPrinter getInstance(SmartPosJni sdkInstance) {
        // sdk is stored before the null check because the constructor reads it; later calls
        // replace the sdk every method uses, but the width read at construction stays.
        sdk = sdkInstance;
        if (instance == null) {
            synchronized (ThermalPrinter.class) {
                if (instance == null) {
                    instance = new ThermalPrinter();
                }
            }
        }
        return instance;
    }

    public static Bitmap concatBitmaps(Bitmap first, Bitmap second) {
        if (first == null || second == null) {
            return null;
        }
        // The result takes the first bitmap's width, so a wider second one is cropped; heights
        // add, 100 over 48 giving 148 rows.
        Bitmap canvasBmp = Bitmap.createBitmap(first.getWidth(), first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(canvasBmp);
        canvas.drawBitmap(first, 0.0f, 0.0f, null);
        canvas.drawBitmap(second, 0.0f, first.getHeight(), null);
        return canvasBmp;
    }

    public static Bitmap encodeBarcode(String content, BarcodeFormat format,
            int imageWidth, int imageHeight)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The bitmap's size comes from the returned matrix, which can differ from the requested
        // size.
        hints.put(EncodeHintType.MARGIN, 25);
        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, format,
                imageWidth, imageHeight, hints);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            int offset = y * width;
            for (int x = 0; x < width; ++x) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static Bitmap createQrCode(String content, int imageWidth, int imageHeight) {
        return createQrCodeImage(content, imageWidth, imageHeight, false);
    }

    /**
     * Returns the status of the last send; the volts-off and volts-on calls bracket the send only
     * on devices DeviceUtils flags.
     */
    public int printPageBitmap(int targetWidth, boolean inverse) {
        Bitmap composed = mergePages(targetWidth);
        if (DeviceUtils.requiresVoltsSwitch()) {
            sdk.sdkZ91mVoltsOff();
        }
        // legacyMode sends the whole image in one sdkPrnBitmap2 call; otherwise it goes through
        // sendBytes in chunkSize slices.
        int result = PrinterService.legacyMode
                ? printBitmapAtOnce(composed, (byte) 0, inverse)
                : printBitmapChunked(composed, inverse);
        if (DeviceUtils.requiresVoltsSwitch()) {
            sdk.sdkZ91mVoltsOn();
        }
        // The queue is cleared whatever the status, so a failed job must be appended again to
        // retry.
        pages.clear();
        return result;
    }

    public int printPages(boolean inverse) {
        return printPageBitmap(width, inverse);
    }

    /**
     * With withText the caption is rendered first and the barcode gets the remaining height: 150
     * minus the 48-pixel caption leaves 102 rows. An encoding failure leaves null, which
     * concatBitmaps passes on and appendBitmapAligned then rejects.
     */
    public Bitmap createPageBitmap(Context context, String text, int width, int height, boolean withText, BarcodeFormat format) {
        Bitmap result = null;
        if (withText) {
            Bitmap textArea = renderTextView(text, width, height, context);
            try {
                result = encodeBarcode(text, format, width, height - textArea.getHeight());
            } catch (WriterException wex) {
                wex.printStackTrace();
            }
            result = concatBitmaps(result, textArea);
        } else {
            try {
                result = encodeBarcode(text, format, width, height);
            } catch (WriterException wex) {
                wex.printStackTrace();
            }
        }
        return result;
    }

    public int getStatus() {
        return sdk.sdkPrnStatus();
    }

    public static Bitmap createQrCodeImage(String content, int imageWidth, int imageHeight, boolean padded) {
        // Null or empty content gives null, which makes the append methods throw.
        if (content == null || "".equals(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The unpadded form uses level H with a one-module margin at the requested size.
        hints.put(EncodeHintType.ERROR_CORRECTION, padded ? ErrorCorrectionLevel.Q : ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The padded form is encoded one cell a module, cropped to its dark modules with 5
            // modules of border, then scaled back to imageWidth.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, padded ? 0 : imageWidth, padded ? 0 : imageHeight, hints);
            if (padded) {
                bitMatrix = addQuietZone(bitMatrix, 5);
            }
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            if (padded) {
                result = BitmapUtils.scaleToWidth(result, imageWidth);
            }
            return result;
        } catch (WriterException wex) {
            // Encoding errors surface unchecked here, unlike encodeBarcode, which throws the
            // checked WriterException.
            throw new IllegalArgumentException("CreateQRCode failed", wex);
        }
    }

    public int setPrinterType(byte type) {
        return sdk.sdkSetPrnType(type);
    }

    // Luminance against a threshold; reverseBias marks light pixels instead of dark ones.
    public final byte toBinaryPixel(int r, int g, int b, boolean inverse, boolean reverseBias) {
        // Brightness is the BT.601 weighted sum, 0 to 255; the cut is 200, or 95 with inverse, so
        // a gray of 128 gives 1 and a gray of 220 gives 0 unless reverseBias flips the test.
        int threshold = inverse ? 0x5F : 0xC8;
        int brightness = (int) (r * 0.299 + g * 0.587 + b * 0.114);
        if (reverseBias) {
            return (byte) (brightness > threshold ? 1 : 0);
        }
        return (byte) (brightness < threshold ? 1 : 0);
    }

    /**
     * Length divided by height is the bytes per row, 48 for a 384-pixel-wide image.
     */
    public final int printBitmapAtOnce(Bitmap bitmap, byte mode, boolean inverse) {
        byte[] monoData = toMonoBytes(bitmap, inverse);
        int lineCount = bitmap.getHeight();
        return sdk.sdkPrnBitmap2(mode, monoData, monoData.length / lineCount, lineCount, 1000);
    }

    // Sends the packed image in slices of at most chunkSize bytes, stopping at the first error.
    public final int printBitmapChunked(Bitmap bitmap, boolean inverse) {
        byte[] pixels = toMonoBytes(bitmap, inverse);
        int totalLength = pixels.length;
        if (totalLength < chunkSize) {
            return sendBytes(pixels);
        }
        int status = 0;
        // Ceiling division: 72000 bytes with 55296-byte chunks gives 2 slices, the second 16704
        // bytes. An image of exactly chunkSize bytes comes here as one slice.
        int chunkCount = (totalLength - 1) / chunkSize + 1;
        for (int i = 0; i < chunkCount; i++) {
            int sliceLen = i >= chunkCount - 1 ? totalLength - i * chunkSize : chunkSize;
            byte[] chunk = new byte[sliceLen];
            System.arraycopy(pixels, i * chunkSize, chunk, 0, sliceLen);
            status = sendBytes(chunk);
            if (status != 0) {
                return status;
            }
        }
        return status;
    }

    /**
     * The surface is two pixels taller than the layout, and the text is drawn one pixel right of
     * its origin on a white fill.
     */
    public final Bitmap layoutToBitmap(StaticLayout layout) {
        int glyphPadding = 2;
        Bitmap surface = Bitmap.createBitmap(layout.getWidth(), layout.getHeight() + glyphPadding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(surface);
        canvas.translate(1.0f, 0.0f);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return surface;
    }

    /**
     * Renders the caption in an off-screen TextView, with setHeight fixing it at 48 pixels.
     * Measuring and laying out must happen before buildDrawingCache, or the cache has no size to
     * draw.
     */
    public final Bitmap renderTextView(String message, int width, int height, Context context) {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        view.setText(message);
        view.setHeight(0x30);
        view.setTextSize(18.0f);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setWidth(width);
        view.setDrawingCacheEnabled(true);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * The layout is pageWidth wide, so the bitmap made from it already spans the page.
     */
    public final StaticLayout buildTextLayout(String content, PrintTextFormat typography, int pageWidth) {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(typography.getTextSize());
        paint.setUnderlineText(typography.isUnderline());
        paint.setTextScaleX(typography.getTextScaleX());
        // Fonts are matched by the toString of PrintFont values; for the five built-in faces the
        // style's ordinal is passed as the Typeface style int, so PrintFontStyle's order decides
        // the style. Otherwise an asset path is tried, then a file path, and failing both the
        // paint keeps its default typeface.
        String fontKey = typography.getFont().toString();
        if (fontKey.equals(PrintFont.DEFAULT.toString())) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, typography.getStyle().ordinal()));
        } else if (fontKey.equals(PrintFont.DEFAULT_BOLD.toString())) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, typography.getStyle().ordinal()));
        } else if (fontKey.equals(PrintFont.MONOSPACE.toString())) {
            paint.setTypeface(Typeface.create(Typeface.MONOSPACE, typography.getStyle().ordinal()));
        } else if (fontKey.equals(PrintFont.SANS_SERIF.toString())) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, typography.getStyle().ordinal()));
        } else if (fontKey.equals(PrintFont.SERIF.toString())) {
            paint.setTypeface(Typeface.create(Typeface.SERIF, typography.getStyle().ordinal()));
        } else if (typography.getAssets() != null && !TextUtils.isEmpty(typography.getFontPath())) {
            paint.setTypeface(Typeface.createFromAsset(typography.getAssets(), typography.getFontPath()));
        } else if (!TextUtils.isEmpty(typography.getFontPath())) {
            paint.setTypeface(Typeface.createFromFile(typography.getFontPath()));
            // Synthetic bold is applied only on the file path; asset fonts take no style.
            if (typography.getStyle() == PrintFontStyle.BOLD) {
                paint.setFakeBoldText(true);
            }
        }
        paint.setLetterSpacing(typography.getLetterSpacing());
        float lineSpacing = typography.getLineSpacingMultiplier();
        return new StaticLayout(content, paint, pageWidth, typography.getAlignment(), lineSpacing, 0.0f, false);
    }

    /**
     * Each strip is drawn at x 0 under the previous one, so strips wider than canvasWidth are
     * cropped on the right. At least one strip must have height, because Bitmap.createBitmap
     * rejects a height of 0.
     */
    public final Bitmap mergePages(int canvasWidth) {
        int totalHeight = 0;
        for (int i = 0; i < pages.size(); i++) {
            totalHeight += pages.get(i).getHeight();
        }
        Bitmap consolidated = Bitmap.createBitmap(canvasWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(consolidated);
        canvas.drawColor(Color.WHITE);
        int offsetY = 0;
        for (int i = 0; i < pages.size(); i++) {
            canvas.drawBitmap(pages.get(i), 0, offsetY, null);
            offsetY += pages.get(i).getHeight();
        }
        return consolidated;
    }

    // Packs the image into one bit per pixel, most significant bit first, rows padded to whole bytes.
    public final byte[] toMonoBytes(Bitmap bitmap, boolean invert) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Rows round up to whole bytes: width 384 gives 48 a row, width 100 gives 13 with the last
        // 4 bits left 0.
        int rowBytes = (bitmapWidth - 1) / 8 + 1;
        byte[] result = new byte[rowBytes * bitmapHeight];
        int[] argb = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(argb, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        for (int y = 0; y < bitmapHeight; y++) {
            for (int x = 0; x < bitmapWidth; x++) {
                int pixel = argb[bitmapWidth * y + x];
                int r = pixel >> 16 & 0xFF;
                int g = pixel >> 8 & 0xFF;
                int b = pixel & 0xFF;
                // The cut here is always 200; invert only chooses whether dark or light pixels
                // become 1.
                byte bit = toBinaryPixel(r, g, b, false, invert);
                // Bit 7 holds each byte's leftmost pixel: x 10 lands in byte 1 of the row at shift
                // 5, adding 0x20.
                result[rowBytes * y + x / 8] |= bit << 7 - x % 8;
            }
        }
        return result;
    }

    public int sendBytes(byte[] payload) {
        return sdk.sdkPrnBitmap(payload, payload.length);
    }

    /**
     * Crops the matrix to the bounding box of its set cells and adds margin clear cells on each
     * side. A 21 by 21 symbol with margin 5 becomes 31 by 31, its top-left set cell landing at (5,
     * 5).
     */
    public static BitMatrix addQuietZone(BitMatrix matrix, int margin) {
        int offset = margin * 2;
        int[] bounds = matrix.getEnclosingRectangle();
        int newWidth = bounds[2] + offset;
        int newHeight = bounds[3] + offset;
        BitMatrix scaled = new BitMatrix(newWidth, newHeight);
        scaled.clear();
        for (int x = margin; x < newWidth - margin; x++) {
            for (int y = margin; y < newHeight - margin; y++) {
                if (matrix.get(x - margin + bounds[0], y - margin + bounds[1])) {
                    scaled.set(x, y);
                }
            }
        }
        return scaled;
    }

    public void printText(Context context, String message, int width, int height, boolean withText, Layout.Alignment alignment, BarcodeFormat format) {
        printTextAligned(context, message, width, height, withText, alignment, format, this.width);
    }

    public void printTextAligned(Context context, String message, int width, int height, boolean withText, Layout.Alignment alignment, BarcodeFormat format, int printerWidth) {
        Bitmap out = createPageBitmap(context, message, width, height, withText, format);
        appendBitmapAligned(out, alignment, printerWidth);
    }

    public void appendBitmap(Bitmap bitmap, Layout.Alignment alignment) {
        appendBitmapAligned(bitmap, alignment, width);
    }

    /**
     * A bitmap wider than printerWidth is scaled down first, then drawn on a white strip
     * printerWidth wide and as tall as the bitmap. ALIGN_NORMAL puts it at the left, ALIGN_CENTER
     * at half the spare width and any other value flush right: a 200-pixel bitmap on 384 starts at
     * 92 or 184.
     */
    public void appendBitmapAligned(Bitmap source, Layout.Alignment alignment, int printerWidth) {
        if (source == null) {
            throw new RuntimeException("Can't append null bitmap");
        }
        if (source.getWidth() > printerWidth) {
            source = BitmapUtils.scaleToWidth(source, printerWidth);
        }
        Bitmap canvasBmp = Bitmap.createBitmap(printerWidth, source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBmp);
        canvas.drawColor(Color.WHITE);
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            canvas.drawBitmap(source, 0.0f, 0.0f, null);
        } else {
            int leftPx;
            if (alignment == Layout.Alignment.ALIGN_CENTER) {
                leftPx = (printerWidth - source.getWidth()) / 2;
                if (leftPx <= 0) {
                    leftPx = 0;
                }
            } else {
                leftPx = printerWidth - source.getWidth();
                if (leftPx <= 0) {
                    leftPx = 0;
                }
            }
            canvas.drawBitmap(source, leftPx, 0.0f, null);
        }
        pages.add(canvasBmp);
    }

    public void appendQrCode(String content, int imageWidth, int imageHeight, Layout.Alignment alignment) {
        appendQrCodeAligned(content, imageWidth, imageHeight, alignment, width);
    }

    public void appendQrCodeAligned(String content, int imageWidth, int imageHeight, Layout.Alignment alignment, int printerWidth) {
        Bitmap qr = createQrCode(content, imageWidth, imageHeight);
        appendBitmapAligned(qr, alignment, printerWidth);
    }

    public void appendText(String text, PrintTextFormat style) {
        appendTextStyled(text, style, width);
    }

    /**
     * The strip is queued without padding because the layout is already printerWidth wide.
     */
    public void appendTextStyled(String text, PrintTextFormat style, int printerWidth) {
        StaticLayout layout = buildTextLayout(text, style, printerWidth);
        Bitmap bitmap = layoutToBitmap(layout);
        pages.add(bitmap);
    }

    /**
     * Dark pixels become 1 here, since inverse false leaves reverseBias off.
     */
    public int printPagesDefault() {
        return printPages(false);
    }
}
