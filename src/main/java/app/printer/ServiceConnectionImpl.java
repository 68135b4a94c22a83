/*
 * Binder callbacks for PrinterService: connecting stores the service interface and sets bound,
 * disconnecting clears both, and either one counts down the owner's bindLatch so a waiting thread
 * resumes. bindLatch must be set before binding starts.
 */
package app.printer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.aidl.IDeviceService;

public class ServiceConnectionImpl implements ServiceConnection {
    public final PrinterService owner;

    public ServiceConnectionImpl(PrinterService owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.service = IDeviceService.Stub.asInterface(service);
        owner.bound = true;
        owner.bindLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.service = null;
        owner.bound = false;
        owner.bindLatch.countDown();
    }
}
