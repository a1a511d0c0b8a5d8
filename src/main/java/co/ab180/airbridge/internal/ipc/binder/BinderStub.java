/*
 * Server-side base for a Binder interface. The constructor registers the object under its
 * descriptor. onTransact hands system codes to the framework and checks the caller's interface
 * token, then gives the call to onCustomTransact. Subclasses override onCustomTransact, and its
 * default of false marks the code as unhandled.
 */
package co.ab180.airbridge.internal.ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    protected boolean onCustomTransact(
            int code, Parcel data, Parcel reply, int flags
    ) {
        return false;
    }

    protected boolean handleInterfaceTransact(
            int code, Parcel data, Parcel reply, int flags
    ) throws RemoteException {
        if (code > 0xFFFFFF) { // system transaction codes skip the interface check
            return super.onTransact(code, data, reply, flags);
        }

        // A mismatched token makes enforceInterface throw, so no subclass code runs.
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        if (handleInterfaceTransact(code, data, reply, flags)) {
            return true;
        }
        return onCustomTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
