// Stand-in for the Telpo printer library (its device is not to be had here), under the names the
// code gives it, with only the calls that PrinterPlugin makes. It keeps what it prints (the buffered
// lines with the settings in force, images and paper feeds) in public lists and writes each to
// standard output as "telpo: ...". Every call but r() throws f_2 while the printer is not started.
package l4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import j4.f_2;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    /** When set, q() finds no printer. */
    public static boolean absent = false;

    public final Context context;
    public boolean started = false;
    public int mode;
    public final List<String> buffer = new ArrayList<>();
    public final List<String> printed = new ArrayList<>();
    public final List<Bitmap> images = new ArrayList<>();

    public int size;
    public int font;
    public int align;
    public boolean bold;
    public boolean underline;
    public boolean highlight;
    public int lineSpace;
    public int gray;

    public h_2(Context context) {
        this.context = context;
        resetSettings();
    }

    /** Starts the printer in the given mode. */
    public void q(int mode) throws f_2 {
        if (absent) {
            throw new f_2("No Telpo printer found");
        }
        this.mode = mode;
        started = true;
    }

    /** Stops the printer. */
    public void r() {
        started = false;
    }

    /** Adds text to the buffer. */
    public void c(String text) throws f_2 {
        check();
        buffer.add(text);
    }

    /** Prints the buffer, each entry with the settings in force, and empties it. */
    public void g() throws f_2 {
        check();
        for (String text : buffer) {
            out("line [size " + size + ", font " + font + ", align " + align + (bold ? ", bold" : "")
                    + (underline ? ", underline" : "") + (highlight ? ", highlight" : "")
                    + ", line space " + lineSpace + ", gray " + gray + "] " + text);
        }
        buffer.clear();
    }

    /** Clears the buffer. */
    public void d() throws f_2 {
        check();
        buffer.clear();
    }

    /** Resets the settings. */
    public void h() throws f_2 {
        check();
        resetSettings();
    }

    public void o(int size) throws f_2 {
        check();
        this.size = size;
    }

    public void k(int font) throws f_2 {
        check();
        this.font = font;
    }

    public void i(int align) throws f_2 {
        check();
        this.align = align;
    }

    public void j(boolean bold) throws f_2 {
        check();
        this.bold = bold;
    }

    public void p(boolean underline) throws f_2 {
        check();
        this.underline = underline;
    }

    public void m(boolean highlight) throws f_2 {
        check();
        this.highlight = highlight;
    }

    public void n(int lineSpace) throws f_2 {
        check();
        this.lineSpace = lineSpace;
    }

    public void l(int gray) throws f_2 {
        check();
        this.gray = gray;
    }

    /** Prints an image. */
    public void f(Bitmap bitmap, boolean barcode) throws f_2 {
        check();
        images.add(bitmap);
        out("image " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** The text's width in dots at the current size and weight. */
    public int e(String text) throws f_2 {
        check();
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setFakeBoldText(bold);
        return Math.round(paint.measureText(text));
    }

    /** Feeds paper by the given number of lines. */
    public void t(int lines) throws f_2 {
        check();
        out("feed " + lines);
    }

    private void resetSettings() {
        size = 24;
        font = 1;
        align = 0;
        bold = false;
        underline = false;
        highlight = false;
        lineSpace = 0;
        gray = 0;
    }

    private void check() throws f_2 {
        if (!started) {
            throw new f_2("Telpo printer not started");
        }
    }

    private void out(String entry) {
        printed.add(entry);
        System.out.println("telpo: " + entry);
    }
}
