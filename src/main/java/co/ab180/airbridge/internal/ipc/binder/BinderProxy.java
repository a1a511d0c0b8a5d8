/*
 * Client-side base for calling a remote Binder interface. A subclass gets a request Parcel stamped
 * with the descriptor from newRequestParcel, writes its arguments, and sends it with one of three
 * helpers, each of which recycles the request. transact returns the reply, which the caller must
 * read and then recycle. transactAndRead checks the reply for a remote exception and discards it.
 * transactOneway sends without waiting for a reply.
 */
package co.ab180.airbridge.internal.ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected Parcel newRequestParcel() {
        Parcel source = Parcel.obtain();
        source.writeInterfaceToken(descriptor);
        return source;
    }

    protected Parcel transact(int code, Parcel source) {
        try {
            Parcel target = Parcel.obtain();
            try {
                binder.transact(code, source, target, 0);
                // readException rethrows any exception that the remote side wrote into the reply.
                target.readException();
            } catch (Throwable e) {
                // The reply is recycled only on failure; on success, ownership passes to the
                // caller.
                target.recycle();
                throw e;
            } finally {
                source.recycle();
            }
            return target;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    protected void transactAndRead(int code, Parcel source) throws RemoteException {
        Parcel target = Parcel.obtain();
        try {
            binder.transact(code, source, target, 0);
            target.readException();
        } finally {
            source.recycle();
            target.recycle();
        }
    }

    protected void transactOneway(int code, Parcel source) throws RemoteException {
        try {
            binder.transact(code, source, null, IBinder.FLAG_ONEWAY);
        } finally {
            source.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    // rethrows checked exceptions such as RemoteException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
