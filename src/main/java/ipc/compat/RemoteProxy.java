package ipc.compat;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
  Base class for binder proxies: builds request parcels carrying the interface
  descriptor and runs transactions on the remote binder.
*/

public abstract class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * The caller owns the returned parcel and must recycle it; the request parcel is always
     * recycled here, even when the transaction throws.
     */
    protected final Parcel transactAndRead(int transactionCode, Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            binder.transact(transactionCode, request, response, 0);
            // Rethrows an exception the remote side wrote into the reply, so a remote failure
            // surfaces as a local throw.
            response.readException();
        } catch (RemoteException | RuntimeException e) {
            // Recycled on failure; on success the response is handed back to the caller
            // unrecycled.
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return response;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * The interface token must be written first so the remote side can check the descriptor before
     * reading arguments.
     */
    protected final Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }
}
