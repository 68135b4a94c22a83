/*
 * Tells from Build.MODEL alone whether this device is a Z91.
 */
package app.utils;

import android.os.Build;

public class DeviceUtils {
    /** The Z91 turns its voltage switch off while it prints. */
    public static boolean requiresVoltsSwitch() {
        return "Z91".equals(Build.MODEL);
    }
}
