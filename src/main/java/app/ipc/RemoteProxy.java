/*
 * Base for client-side binder proxies. obtainParcel starts a request parcel with the interface
 * token, the caller appends arguments, and then one of the transact methods sends the parcel and
 * recycles it.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        // The token has to match the descriptor an enforcing stub such as RemoteStub checks, or
        // the call is rejected on that side.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Blocking call: readException rethrows any exception the remote side wrote into the reply,
     * and the reply is then discarded, so this fits only calls without a return value.
     */
    protected final void transactForResult(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels go back to the pool even on failure; callers must not touch data after
            // the call.
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Sends the given transaction code with no reply parcel; data is recycled before any
     * exception is rethrown unchecked.
     */
    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
