/*
 * Declares a binder interface with no methods of its own. Stub is the in-process side, and
 * asInterface hands a caller either that local object or a Proxy wrapping a remote binder, both
 * matched by the one DESCRIPTOR string.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The device service that PrinterService binds to, written by hand in the form AIDL gives.
 */
public interface IDeviceService extends IInterface {

    abstract class Stub extends Binder implements IDeviceService {
        public static final String DESCRIPTOR = "app.aidl.IDeviceService";

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
            // object.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local interface when the binder is in this process, else a proxy for the binder. */
        public static IDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceService) {
                return (IDeviceService) local;
            }
            // A binder with no local interface under DESCRIPTOR is reached through a Proxy that
            // holds it.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDeviceService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
