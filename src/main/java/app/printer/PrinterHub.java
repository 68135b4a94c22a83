/*
 * Lazily creates one hub under a class lock, getting the native SDK object in the same step, and
 * hands that object to the PrinterService and ThermalPrinter singletons. getInstance must run
 * before getPrinter or getPrintDriver, which otherwise pass a null SDK.
 */
package app.printer;

import com.zcs.base.SmartPosJni;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrinterHub {
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static SmartPosJni sdk;
    public static volatile PrinterHub instance;
    public PrinterHub() {}

    public static PrinterHub getInstance() {
        if (instance == null) {
            synchronized (PrinterHub.class) {
                if (instance == null) {
                    sdk = SmartPosJni.a();
                    instance = new PrinterHub();
                }
            }
        }
        return instance;
    }

    public PrinterService getPrinter() {
        return PrinterService.getInstance(sdk);
    }

    public ThermalPrinter getPrintDriver() {
        return ThermalPrinter.getInstance(sdk);
    }
}
