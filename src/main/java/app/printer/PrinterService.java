/*
 * Singleton that prepares the device through the native SDK and holds the binding to a remote
 * device service. Its connection callback fills service and bound and releases bindLatch, which
 * must be created before binding.
 */
package app.printer;

import android.content.ServiceConnection;

import app.aidl.IDeviceService;

import com.zcs.base.SmartPosJni;

import java.util.concurrent.CountDownLatch;

public class PrinterService {
    public static PrinterService instance;
    public static ConnectionType connectionType = ConnectionType.SPI;
    public static String version = "V1.8.1_R231213";
    public static boolean legacyMode = false;
    public static SmartPosJni sdk;
    public IDeviceService service;
    public int baudRate = 460800;
    public boolean bound = false;

    public ServiceConnection connection = new ServiceConnectionImpl(this);
    public CountDownLatch bindLatch;

    /**
     * Each call replaces the static sdk even when the instance already exists, so the latest
     * caller's SDK is the one used.
     */
    public static PrinterService getInstance(SmartPosJni sdkInstance) {
        sdk = sdkInstance;
        if (instance == null) {
            synchronized (PrinterService.class) {
                if (instance == null) {
                    instance = new PrinterService();
                }
            }
        }
        return instance;
    }

    public int initDevice() {
        int platformTag = sdk.sdkGetDeviceplatformTag();
        // Platform tags 2, 9, 11 and 13 select a COM link at 460800 baud, and every other tag
        // selects SPI; the SDK init status is returned.
        if (platformTag == 2 || platformTag == 0x9 || platformTag == 0xB || platformTag == 0xD) {
            baudRate = 460800;
            connectionType = ConnectionType.COM;
        } else {
            connectionType = ConnectionType.SPI;
        }
        return sdk.sdkSysInit();
    }

    public int powerOn() {
        return sdk.sdkSysPowerOn();
    }
}
