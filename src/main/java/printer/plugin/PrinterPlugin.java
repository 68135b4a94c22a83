/*
 * Bridges Flutter method calls on the "tps300_telpo" channel to one of two printer back ends: a
 * Z92 driver obtained from PrinterHub, or an h_2 instance. Status maps go to listeners on
 * "tps300_telpo_events". onMethodCall reads each argument, substitutes a default when it is
 * missing, and hands off to a handler that replies through the Result. activeDevice is set by
 * initZ92 or initTelpo and cleared by stopPrinter, and it decides which back end a handler may
 * use. Device-specific handlers reply PRINTER_NOT_READY when the other device or none is active,
 * so an init call must come before any printing or formatting call.
 */
package printer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;

import app.format.PrintFont;
import app.format.PrintFontStyle;
import app.format.PrintTextFormat;
import app.printer.PrinterHub;
import app.printer.PrinterService;
import app.printer.ThermalPrinter;

import com.google.zxing.BarcodeFormat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import j4.f_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import l4.h_2;

/**
 * onAttachedToEngine registers this one instance as both the method handler and the event stream
 * handler, so all device state for the engine lives in its fields.
 */
public class PrinterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Application context from the binding, passed to the h_2 constructor in initTelpo and to the
     * Z92 Code 128 call in printBarcode128Z92.
     */
    public Context context;
    public MethodChannel channel;
    public EventChannel eventChannel;
    /**
     * Non-null only between onListen and onCancel; sendStatus skips sending while it is null.
     */
    public EventChannel.EventSink eventSink;

    public h_2 telpoPrinter;
    /**
     * Set true only after q(mode) returns without f_2 in initTelpo. stopPrinter and a failed
     * initTelpo set it false but leave telpoPrinter set, so isTelpoReady needs this flag as well
     * as the reference.
     */
    public boolean telpoInitialized = false;

    public ThermalPrinter z92Printer;
    /**
     * Current Z92 text format. setTextSize, setFont, setAlign and setStyle change it, and
     * addString and the Z92 table path pass it with each append.
     */
    public PrintTextFormat textStyle;

    /**
     * Holds "z92", "telpo" or null and picks the back end. Each init overwrites it and stopPrinter
     * clears it, so at most one device counts as ready at any time.
     */
    public String activeDevice = null;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();

        // These channel names must match the Dart side; calls arrive in onMethodCall and events
        // leave through sendStatus.
        channel = new MethodChannel(binding.getBinaryMessenger(), "tps300_telpo");
        channel.setMethodCallHandler(this);

        eventChannel = new EventChannel(binding.getBinaryMessenger(), "tps300_telpo_events");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // stopPrinter is given null here, which makes it skip the reply because there is no caller
        // to answer.
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        stopPrinter(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            String method = call.method;
            // Each case reads its arguments by name and substitutes a default when one is absent.
            // For example, a missing size becomes 22, the same as the Z92 initial size, and
            // missing booleans become false.
            switch (method) {

                // ---------- INIT Z92 ----------
                case "initZ92":
                    initZ92(result);
                    break;
                // ---------- INIT TELPO TPS320 ----------
                case "initTelpo": {
                    Integer mode = call.argument("mode");
                    // A missing mode is passed to initTelpo as 0.
                    initTelpo(mode != null ? mode : 0, result);
                    break;
                }

                // ==================== BASIC ====================

                case "printString":
                    printString(result);
                    break;
                // stop replies null and has no error path of its own.
                case "stop":
                    stopPrinter(result);
                    break;
                case "reset":
                    reset(result);
                    break;

                case "addString": {
                    String text = call.argument("text");
                    // A missing text is passed on as an empty string rather than null.
                    if (text == null) text = "";
                    addString(text, result);
                    break;
                }
                case "go":
                    go(result);
                    break;

                // ==================== TEXT FORMATTING ====================

                case "setTextSize": {
                    Integer size = call.argument("size");
                    setTextSize(size != null ? size : 22, result);
                    break;
                }
                case "setFont": {
                    Integer font = call.argument("font");
                    setFont(font != null ? font : 0, result);
                    break;
                }
                case "setAlign": {
                    Integer align = call.argument("align");
                    setAlign(align != null ? align : 0, result);
                    break;
                }
                case "setStyle": {
                    Boolean bold = call.argument("bold");
                    Boolean italic = call.argument("italic");
                    setStyle(bold != null ? bold : false, italic != null ? italic : false, result);
                    break;
                }
                case "setBold": {
                    Boolean bold = call.argument("bold");
                    setBold(bold != null ? bold : false, result);
                    break;
                }
                case "setUnderline": {
                    Boolean underline = call.argument("underline");
                    setUnderline(underline != null ? underline : false, result);
                    break;
                }
                case "setHighlight": {
                    Boolean highlight = call.argument("highlight");
                    setHighlight(highlight != null ? highlight : false, result);
                    break;
                }

                // ==================== TELPO-ONLY ====================

                case "setLineSpace": {
                    Integer lines = call.argument("lines");
                    setLineSpace(lines != null ? lines : 0, result);
                    break;
                }
                case "setGray": {
                    Integer level = call.argument("level");
                    setGray(level != null ? level : 0, result);
                    break;
                }

                // ==================== IMAGES ====================

                case "printImage":
                    // options may be null or lack keys; each image and barcode handler then falls
                    // back to its own defaults.
                    printImage(call.argument("path"), call.argument("options"), result);
                    break;

                // ==================== BARCODES ====================

                case "printQrCode":
                    // printQrCode and printBarCode128 are Z92-only and printBarcode is Telpo-only;
                    // each handler rejects the wrong device with PRINTER_NOT_READY.
                    printQrCodeZ92(call.argument("data"), call.argument("options"), result);
                    break;
                case "printBarCode128":
                    printBarcode128Z92(call.argument("data"), call.argument("options"), result);
                    break;
                case "printBarcode":
                    printBarcodeTelpo(call.argument("data"), call.argument("options"), result);
                    break;

                // ==================== TABLES ====================

                case "printColumn":
                    // The three lists are passed on as received; their lengths are not compared
                    // here.
                    printColumn(
                            call.argument("columnWidths"),
                            call.argument("columnAligns"),
                            call.argument("columnTexts"),
                            result);
                    break;

                // ==================== OTHER ====================


                case "clearString":
                    clearString(result);
                    break;

                case "measureText": {
                    String text = call.argument("text");
                    measureText(text != null ? text : "", result);
                    break;
                }
                case "walkPaper": {
                    Integer lines = call.argument("lines");
                    walkPaper(lines != null ? lines : 0, result);
                    break;
                }

                // Unknown method names get notImplemented, which Flutter surfaces on the Dart side
                // as a MissingPluginException.
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {

            // Reached by exceptions a handler does not catch itself, such as an options value that
            // fails the (int) cast in printQrCodeZ92. The caller gets PLUGIN_ERROR, and listeners
            // get an "error" event with the same message.
            result.error("PLUGIN_ERROR", e.getMessage(), null);
            sendStatus("error", e.getMessage());
        }
    }

    // Helper method to print text on Z92
    private void printZ92Line(String text) {
        // Table rows are appended with the shared textStyle, so font, size and alignment set
        // earlier apply to every row.
        z92Printer.appendText(text, textStyle);
    }

    // Helper method to print text on Telpo
    private void printTelpoLine(String text) {
        try {
            // An f_2 from c(text) leaves this helper as a RuntimeException, which printColumn's
            // catch reports as PRINT_COLUMN_ERROR.
            telpoPrinter.c(text);
        } catch (f_2 e) {
            throw new RuntimeException(e);
        }
    }

    // ========== Z92 INIT ==========
    public final void initZ92(MethodChannel.Result result) {
        try {
            PrinterHub printerHub = PrinterHub.getInstance();
            PrinterService printer = printerHub.getPrinter();
            // Only a status of 0 counts as success; any other value triggers the single retry.
            int status = printer.initDevice();
            if (status != 0) {
                // retry once after a short pause
                printer.powerOn();
                // The one-second pause runs on the calling thread, delaying the reply by that long
                // before initDevice is tried a second time.
                Thread.sleep(1000);
                status = printer.initDevice();
            }

            if (status != 0) {
                result.error("Z92_INIT_ERROR", "Z92 initialization failed", null);
            } else {
                // The driver and a fresh default format (size 22, NORMAL, SERIF, ALIGN_NORMAL) are
                // stored only after a 0 status. A failed init leaves the earlier Z92 fields and
                // activeDevice as they were.
                z92Printer = printerHub.getPrintDriver();
                textStyle = new PrintTextFormat();
                textStyle.setTextSize(22);
                textStyle.setStyle(PrintFontStyle.NORMAL);
                textStyle.setFont(PrintFont.SERIF);
                textStyle.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                // telpoPrinter and telpoInitialized are left untouched here, but isTelpoReady now
                // fails because activeDevice no longer says "telpo".
                activeDevice = "z92";
                sendStatus("status", "Z92 initialized successfully");
                result.success(Boolean.TRUE);
            }
        } catch (Exception e) {
            result.error("Z92_INIT_ERROR", e.getMessage(), null);
        }
    }

    // ========== TELPO TPS320 INIT ==========
    public final void initTelpo(int mode, MethodChannel.Result result) {
        try {
            if (telpoPrinter != null) {
                // An existing instance has r() called on it before the field is replaced by a new
                // h_2.
                telpoPrinter.r();
            }

            telpoPrinter = new h_2(context);

            // If an f_2 is thrown anywhere in this block, telpoInitialized becomes false and
            // activeDevice keeps its old value. Other exception types propagate to onMethodCall
            // and become PLUGIN_ERROR.
            telpoPrinter.q(mode);

            telpoInitialized = true;
            activeDevice = "telpo";
            sendStatus("status", "Telpo TPS320 initialized successfully");
            result.success(Boolean.TRUE);

        } catch (f_2 e) {
            telpoInitialized = false;
            result.error("TELPO_INIT_ERROR", e.getMessage(), null);
        }
    }

    public final boolean isZ92Ready() {
        // All three checks are needed: stopPrinter nulls the driver and format, and activeDevice
        // can point at the other device while these fields are still set.
        return "z92".equals(activeDevice) && z92Printer != null && textStyle != null;
    }

    public final boolean isTelpoReady() {
        // telpoPrinter stays non-null after stopPrinter, so the flag and activeDevice carry the
        // readiness here.
        return "telpo".equals(activeDevice) && telpoPrinter != null && telpoInitialized;
    }

    // ========== BASIC ==========

    public final void printString(MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // Telpo-only; replies true once g() returns, and an f_2 becomes PRINT_STRING_ERROR.
            telpoPrinter.g();
            result.success(true);
        } catch (f_2 e) {
            result.error("PRINT_STRING_ERROR", e.getMessage(), null);
        }
    }

    public final void stopPrinter(MethodChannel.Result result) {
        // r() is called whenever a reference exists. The reference itself is kept, so a later
        // initTelpo calls r() on it again before creating a new instance.
        if (telpoPrinter != null) {
            telpoPrinter.r();
            telpoInitialized = false;
        }
        // Z92 state is dropped without any call on the driver; initZ92 must run again before any
        // Z92 call succeeds.
        z92Printer = null;
        textStyle = null;
        activeDevice = null;

        // Result is null only when called from onDetachedFromEngine.
        if (result != null) {
            result.success(null);
        }
    }

    public final void reset(MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            telpoPrinter.h();
            result.success(true);
        } catch (f_2 e) {
            result.error("RESET_ERROR", e.getMessage(), null);
        }
    }

    public final void addString(String text, MethodChannel.Result result) {
        if (isZ92Ready()) {
            // The Z92 branch has no checked failure; an unchecked exception from appendText
            // propagates to onMethodCall as PLUGIN_ERROR.
            z92Printer.appendText(text, textStyle);
            result.success(true);
        } else if (isTelpoReady()) {
            try {
                telpoPrinter.c(text);
                result.success(true);
            } catch (f_2 e) {
                result.error("ADD_STRING_ERROR", e.getMessage(), null);
            }
        } else {
            result.error("PRINTER_NOT_READY", "No printer initialized", null);
        }
    }

    public final void go(MethodChannel.Result result) {
        if (!isZ92Ready()) {
            result.error("PRINTER_NOT_READY", "Z92 printer not initialized", null);
            return;
        }

        // Z92-only. addString, printImage and the Z92 barcode handlers only append, and this is
        // the only handler here that calls printPagesDefault.
        z92Printer.printPagesDefault();
        result.success(true);
    }

    // ========== TEXT FORMATTING ==========

    public final void setTextSize(int size, MethodChannel.Result result) {
        if (isZ92Ready()) {
            // Z92 takes any size without a range check. Only the Telpo branch enforces 8 to 64, so
            // 6 is rejected there with INVALID_SIZE before o is called.
            textStyle.setTextSize(size);
            result.success(true);
        } else if (isTelpoReady()) {
            try {
                if (size < 8 || size > 64) {
                    result.error("INVALID_SIZE", "Size must be between 8 and 64", null);
                    return;
                }
                telpoPrinter.o(size);
                result.success(true);
            } catch (f_2 e) {
                result.error("SET_TEXT_SIZE_ERROR", e.getMessage(), null);
            }
        } else {
            result.error("PRINTER_NOT_READY", "No printer initialized", null);
        }
    }

    public final void setFont(int font, MethodChannel.Result result) {
        if (isZ92Ready()) {
            // Map 0-5 to Z92 font values
            PrintFont baseFont;
            // Values outside 0 to 5 fall through to DEFAULT. For example, font 9 selects
            // PrintFont.DEFAULT on Z92 instead of returning an error as the Telpo branch does.
            switch (font) {
                case 1:
                    baseFont = PrintFont.MONOSPACE;
                    break;
                case 2:
                    baseFont = PrintFont.SERIF;
                    break;
                case 3:
                    baseFont = PrintFont.SANS_SERIF;
                    break;
                case 4:
                    baseFont = PrintFont.DEFAULT_BOLD;
                    break;
                case 5:
                    baseFont = PrintFont.CUSTOM;
                    break;
                case 0:
                default:
                    baseFont = PrintFont.DEFAULT;
                    break;
            }
            textStyle.setFont(baseFont);
            result.success(true);
        } else if (isTelpoReady()) {
            try {
                // Telpo: font types 1 and 2 only
                if (font >= 1 && font <= 2) {
                    telpoPrinter.k(font);
                    result.success(true);
                } else {
                    // 0, the default for a missing argument, is rejected here. A setFont call
                    // without font therefore fails on Telpo but selects DEFAULT on Z92.
                    result.error("INVALID_FONT", "Font type must be 1 or 2 for Telpo", null);
                }
            } catch (f_2 e) {
                result.error("SET_FONT_ERROR", e.getMessage(), null);
            }
        } else {
            result.error("PRINTER_NOT_READY", "No printer initialized", null);
        }
    }

    public final void setAlign(int align, MethodChannel.Result result) {
        if (isZ92Ready()) {
            Layout.Alignment alignment;
            // 1 gives ALIGN_CENTER, 2 gives ALIGN_OPPOSITE, and 0 or any other value gives
            // ALIGN_NORMAL.
            switch (align) {
                case 1:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case 2:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case 0:
                default:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }
            textStyle.setAlignment(alignment);
            result.success(true);

        } else if (isTelpoReady()) {
            try {
                // The raw align value goes to i() without the mapping or range handling used in
                // the Z92 branch.
                telpoPrinter.i(align);
                result.success(true);
            } catch (f_2 e) {
                result.error("SET_ALIGN_ERROR", e.getMessage(), null);
            }
        } else {
            result.error("PRINTER_NOT_READY", "No printer initialized", null);
        }
    }

    public final void setStyle(boolean bold, boolean italic, MethodChannel.Result result) {
        if (isZ92Ready()) {
            PrintFontStyle style;
            // The whole style is replaced each time, so setStyle(true, false) after an italic
            // style drops italic and leaves BOLD.
            if (bold && italic) {
                style = PrintFontStyle.BOLD_ITALIC;
            } else if (bold) {
                style = PrintFontStyle.BOLD;
            } else if (italic) {
                style = PrintFontStyle.ITALIC;
            } else {
                style = PrintFontStyle.NORMAL;
            }
            textStyle.setStyle(style);
            result.success(true);

        } else {
            // Z92-only; for Telpo, bold is handled by setBold instead.
            result.error("PRINTER_NOT_READY", "Z92 printer not initialized", null);
        }
    }

    public final void setBold(boolean bold, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // Telpo-only; an f_2 from j becomes SET_BOLD_ERROR.
            telpoPrinter.j(bold);
            result.success(true);
        } catch (f_2 e) {
            result.error("SET_BOLD_ERROR", e.getMessage(), null);
        }
    }

    public final void setUnderline(boolean underline, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // Telpo-only; an f_2 from p becomes SET_UNDERLINE_ERROR.
            telpoPrinter.p(underline);
            result.success(true);
        } catch (f_2 e) {
            result.error("SET_UNDERLINE_ERROR", e.getMessage(), null);
        }
    }

    public final void setHighlight(boolean highlight, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // Telpo-only; an f_2 from m becomes SET_HIGHLIGHT_ERROR.
            telpoPrinter.m(highlight);
            result.success(true);
        } catch (f_2 e) {
            result.error("SET_HIGHLIGHT_ERROR", e.getMessage(), null);
        }
    }

    public final void setLineSpace(int lines, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // Clamped to the range 0 to 255 before n() is called, so 300 becomes 255 and -4
            // becomes 0.
            lines = Math.max(0, Math.min(255, lines));
            telpoPrinter.n(lines);
            result.success(true);
        } catch (f_2 e) {
            result.error("SET_LINE_SPACE_ERROR", e.getMessage(), null);
        }
    }

    public final void setGray(int level, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // level is 0 when absent and is passed to l() as given, with no clamping.
            telpoPrinter.l(level);
            result.success(true);
        } catch (f_2 e) {
            result.error("SET_GRAY_ERROR", e.getMessage(), null);
        }
    }

    // ========== IMAGE ==========
    public final void printImage(String path, Map<String, Object> options, MethodChannel.Result result) {
        try {
            // The image is loaded and cropped before the device check, so a load that returns null
            // reports IMAGE_ERROR even when no printer is ready.
            Bitmap source = BarcodeBitmaps.loadScaled(path, options);
            // With a threshold of 245, a row counts as blank only when every pixel has red, green
            // and blue all at 245 or above. Near-white rows are trimmed along with pure white
            // ones.
            Bitmap bitmap = source != null ? cropMargins(source, 245) : null;

            if (bitmap == null) {
                result.error("IMAGE_ERROR", "Could not load image from path: " + path, null);
                return;
            }

            if (isZ92Ready()) {
                int status = z92Printer.getStatus();
                // -1403 is the status reported when the paper is out
                if (status == -1403) {
                    result.error("PAPER_OUT", "No paper in printer", null);
                    return;
                }
                z92Printer.appendBitmap(bitmap, Layout.Alignment.ALIGN_CENTER);
                result.success(true);
            } else if (isTelpoReady()) {
                // The Telpo branch has no paper check. It calls f with false, whereas
                // printBarcodeTelpo calls f with true.
                telpoPrinter.f(bitmap, false);
                result.success(true);
            } else {
                result.error("PRINTER_NOT_READY", "No printer initialized", null);
            }

        } catch (Exception e) {
            result.error("PRINT_IMAGE_ERROR", e.getMessage(), null);
        }
    }

    // ========== BARCODE ==========

    // Z92
    public final void printQrCodeZ92(String data, Map<String, Object> options, MethodChannel.Result result) {
        if (!isZ92Ready()) {
            result.error("PRINTER_NOT_READY", "Z92 printer not initialized", null);
            return;
        }

        // 200 by 200 unless options supply width or height. Each key is read on its own, so giving
        // only one changes only that dimension.
        int width = 200, height = 200;
        if (options != null) {
            if (options.containsKey("width")) width = (int) options.get("width");
            if (options.containsKey("height")) height = (int) options.get("height");
        }

        // Status -1403 from getStatus() is reported as PAPER_OUT. The check runs after options are
        // parsed and before anything is printed.
        if (z92Printer.getStatus() == -1403) {
            result.error("PAPER_OUT", "No paper in printer", null);
            return;
        }

        // The QR code is appended centred, using the width and height resolved above.
        z92Printer.appendQrCode(data, width, height, Layout.Alignment.ALIGN_CENTER);
        result.success(true);
    }

    // Z92
    public final void printBarcode128Z92(String data, Map<String, Object> options, MethodChannel.Result result) {
        if (!isZ92Ready()) {
            result.error("PRINTER_NOT_READY", "Z92 printer not initialized", null);
            return;
        }

        // Same 200 by 200 defaults and option keys as printQrCodeZ92.
        int width = 200, height = 200;
        if (options != null) {
            if (options.containsKey("width")) width = (int) options.get("width");
            if (options.containsKey("height")) height = (int) options.get("height");
        }

        if (z92Printer.getStatus() == -1403) {
            result.error("PAPER_OUT", "No paper in printer", null);
            return;
        }

        // Code 128 goes through printText with the Context, the resolved size, a fixed true flag,
        // centre alignment and BarcodeFormat.CODE_128.
        z92Printer.printText(context, data, width, height, true, Layout.Alignment.ALIGN_CENTER, BarcodeFormat.CODE_128);
        result.success(true);
    }

    // Telpo
    public final void printBarcodeTelpo(String data, Map<String, Object> options, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        // The defaults 320 by 176 and format 0 apply when options is null or lacks the matching
        // key.
        int width = 320, height = 176, format = 0;

        try {
            if (options != null) {
                if (options.containsKey("width")) width = (int) options.get("width");
                if (options.containsKey("height")) height = (int) options.get("height");
                if (options.containsKey("format")) format = (int) options.get("format");
            }

            BarcodeFormat barcodeFormat;
            // 1 gives CODE_93, 2 gives CODE_39, 3 gives QR_CODE, and 0 or any other number gives
            // CODE_128, so format 7 prints Code 128.
            switch (format) {
                case 1:
                    barcodeFormat = BarcodeFormat.CODE_93;
                    break;
                case 2:
                    barcodeFormat = BarcodeFormat.CODE_39;
                    break;
                case 3:
                    barcodeFormat = BarcodeFormat.QR_CODE;
                    break;
                default:
                    barcodeFormat = BarcodeFormat.CODE_128;
                    break;
            }

            // encode receives the data, the ZXing format and the size. A null bitmap is reported
            // as BARCODE_ERROR and nothing is sent to f.
            Bitmap bitmap = BarcodeBitmaps.encode(data, barcodeFormat, width, height);
            if (bitmap != null) {
                telpoPrinter.f(bitmap, true);
                result.success(true);
            } else {
                result.error("BARCODE_ERROR", "Could not create barcode", null);
            }

        } catch (Exception e) {
            result.error("PRINT_BARCODE_ERROR", e.getMessage(), null);
        }
    }

    // ========== TABLE ==========

    public final void printColumn(List<Integer> columnWidths,
                             List<Integer> columnAligns,
                             List<String> columnTexts,
                             MethodChannel.Result result) {
        try {
            // A new formatter is created per call; the line helper passed below decides which
            // device receives each line.
            TableFormatter table = new TableFormatter();

            if (isZ92Ready()) {
                // Z92 lines are appended with the current textStyle through printZ92Line.
                table.printTable(columnWidths, columnAligns, columnTexts, this::printZ92Line);
            } else if (isTelpoReady()) {
                table.printTable(columnWidths, columnAligns, columnTexts, this::printTelpoLine);
            } else {
                result.error("PRINTER_NOT_READY", "No printer initialized", null);
                return;
            }

            // Success is sent only after printTable returns. Any exception, including an f_2
            // wrapped by printTelpoLine, becomes PRINT_COLUMN_ERROR.
            result.success(true);
        } catch (Exception e) {
            result.error("PRINT_COLUMN_ERROR", e.getMessage(), null);
        }
    }

    // ========== OTHER ==========

    // Telpo
    public final void measureText(String text, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // Replies with the int returned by e(text); text is "" when the argument was missing.
            int width = telpoPrinter.e(text);
            result.success(width);
        } catch (f_2 e) {
            result.error("MEASURE_TEXT_ERROR", e.getMessage(), null);
        }
    }

    // Telpo
    public final void clearString(MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // Telpo-only; an f_2 from d becomes CLEAR_STRING_ERROR.
            telpoPrinter.d();
            result.success(true);
        } catch (f_2 e) {
            result.error("CLEAR_STRING_ERROR", e.getMessage(), null);
        }
    }

    // Telpo
    public final void walkPaper(int lines, MethodChannel.Result result) {
        if (!isTelpoReady()) {
            result.error("PRINTER_NOT_READY", "Telpo printer not initialized", null);
            return;
        }

        try {
            // lines is 0 when absent and is passed to t() as given.
            telpoPrinter.t(lines);
            result.success(true);
        } catch (f_2 e) {
            result.error("WALK_PAPER_ERROR", e.getMessage(), null);
        }
    }

    // ---------- HELPERS ----------

    public final void sendStatus(String eventType, String message) {
        // Events are discarded, not queued, while no listener is attached.
        if (eventSink != null) {
            Map<String, Object> event = new HashMap<>();
            event.put("type", eventType);
            event.put("message", message);
            // timestamp is milliseconds since the epoch from System.currentTimeMillis.
            event.put("timestamp", System.currentTimeMillis());
            eventSink.success(event);
        }
    }

    // Crops blank rows (all channels >= threshold) from the top and bottom
    public static Bitmap cropMargins(Bitmap bitmap, int threshold) {
        // Scans rows from each end for the first row containing ink, then copies the rows between
        // those two, inclusive, at full width.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // If no row has ink, top and bottom keep these initial values and the whole bitmap is
        // copied.
        int top = 0, bottom = h - 1;

        for (int y = 0; y < h; y++) {
            boolean hasInk = false;
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts as ink when any one channel is below threshold. With 245, a pixel
                // of (250, 250, 240) counts because blue is below 245.
                if (Color.red(p) < threshold || Color.green(p) < threshold || Color.blue(p) < threshold) {
                    hasInk = true;
                    break;
                }
            }
            if (hasInk) {
                top = y;
                break;
            }
        }

        // The bottom scan starts at the last row and stops at the first inked row from below. When
        // ink exists, it stops at or below top, because the row at top has ink.
        for (int y = h - 1; y >= 0; y--) {
            boolean hasInk = false;
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) < threshold || Color.green(p) < threshold || Color.blue(p) < threshold) {
                    hasInk = true;
                    break;
                }
            }
            if (hasInk) {
                bottom = y;
                break;
            }
        }

        // The height is bottom - top + 1. For example, ink only on rows 10 to 29 of a 50-row image
        // gives top 10, bottom 29 and a 20-row bitmap; columns are never trimmed.
        return Bitmap.createBitmap(bitmap, 0, top, w, bottom - top + 1);
    }
}
