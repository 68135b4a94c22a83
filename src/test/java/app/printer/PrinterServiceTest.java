/*
 * Checks PrinterService's connection callbacks under Robolectric. The shadow application is told
 * which binder answers the device service component, the real bindService is called with the
 * service's connection, and idling the main looper delivers the connect and, later, the
 * disconnect. Each callback must store or clear the service, flip bound and count the latch down.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.aidl.IDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PrinterServiceTest {

    @Test
    public void connectionRecordsTheBoundServiceAndReleasesTheLatch() {
        Application context = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.zcs.service", "com.zcs.service.DeviceService");
        IDeviceService.Stub binder = new IDeviceService.Stub() {
        };
        shadowOf(context).setComponentNameAndServiceForBindService(name, binder);
        PrinterService printer = new PrinterService();
        // The test supplies the latch because the callbacks count it down and the test reads its
        // count after each one.
        printer.bindLatch = new CountDownLatch(1);

        assertTrue(context.bindService(new Intent().setComponent(name), printer.connection, Context.BIND_AUTO_CREATE));
        // Robolectric posts connection callbacks to the main looper, so nothing is recorded until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(binder, printer.service);
        assertTrue(printer.bound);
        assertEquals(0, printer.bindLatch.getCount());

        // A new latch is needed: the first is already at zero and could not show that the
        // disconnect also releases it.
        printer.bindLatch = new CountDownLatch(1);
        context.unbindService(printer.connection);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(printer.service);
        assertFalse(printer.bound);
        assertEquals(0, printer.bindLatch.getCount());
    }
}
