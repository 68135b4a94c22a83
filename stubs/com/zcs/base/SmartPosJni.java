// Stand-in for the Z92's device library (SmartPosJni), whose device is not to be had here: a plain
// printer with only the calls that app.printer makes. It keeps the packed rows it is sent as its
// paper and, when the system property z92.paper names a file, writes that paper there as a PBM
// image after each print call. The public fields reach the failure branches.
package com.zcs.base;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SmartPosJni {
    public static final int PAPER_OUT = -1403;
    public static SmartPosJni instance;

    /** sdkSysInit fails until sdkSysPowerOn. */
    public boolean poweredOff = false;
    /** sdkSysPowerOn fails, so a powered-off device stays off. */
    public boolean powerFault = false;
    /** sdkPrnStatus and the print calls answer PAPER_OUT. */
    public boolean paperOut = false;
    /** sdkPrnGetInfo reports the 576-dot head. */
    public boolean wideHead = false;
    public int platformTag = 0;
    public byte printerType;
    /**
     * The print calls in order, with the bytes each received ("sdkPrnBitmap 48"), and the Z91's
     * voltage switches.
     */
    public final List<String> printCalls = new ArrayList<>();
    /** Packed rows, most significant bit first, rowBytes() bytes a row. */
    public final ByteArrayOutputStream paper = new ByteArrayOutputStream();

    public static SmartPosJni a() {
        if (instance == null) {
            instance = new SmartPosJni();
        }
        return instance;
    }

    public int sdkGetDeviceplatformTag() {
        return platformTag;
    }

    public int sdkSysInit() {
        return poweredOff ? -1 : 0;
    }

    public int sdkSysPowerOn() {
        if (powerFault) {
            return -1;
        }
        poweredOff = false;
        return 0;
    }

    public int sdkPrnGetInfo(byte[] info) {
        info[0] = (byte) (wideHead ? 1 : 0);
        return 0;
    }

    public int sdkSetPrnType(byte type) {
        printerType = type;
        return 0;
    }

    public void sdkZ91mVoltsOff() {
        printCalls.add("sdkZ91mVoltsOff");
    }

    public void sdkZ91mVoltsOn() {
        printCalls.add("sdkZ91mVoltsOn");
    }

    public int sdkPrnStatus() {
        return paperOut ? PAPER_OUT : 0;
    }

    public int sdkPrnBitmap(byte[] data, int length) {
        return print("sdkPrnBitmap", data, length);
    }

    public int sdkPrnBitmap2(byte mode, byte[] data, int rowBytes, int lines, int timeout) {
        return print("sdkPrnBitmap2", data, rowBytes * lines);
    }

    public int rowBytes() {
        return wideHead ? 72 : 48;
    }

    private int print(String call, byte[] data, int length) {
        if (paperOut) {
            return PAPER_OUT;
        }
        printCalls.add(call + " " + length);
        paper.write(data, 0, length);
        String file = System.getProperty("z92.paper");
        if (file != null && !file.isEmpty()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                String header = "P4\n" + rowBytes() * 8 + " " + paper.size() / rowBytes() + "\n";
                out.write(header.getBytes(StandardCharsets.US_ASCII));
                paper.writeTo(out);
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }
}
