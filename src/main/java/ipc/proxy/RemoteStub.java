package ipc.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Provides support for writing manual protocol stubs.
 */
public class RemoteStub extends Binder implements IInterface {
    /**
     * Constructs stub.
     *
     * @param descriptor service interface descriptor
     */
    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder. If Binder
        // declines one, handleTransact still gets it.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // User codes must carry this stub's descriptor token, or SecurityException is thrown
            // before any arguments are read.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransact(code, data, reply, flags);
    }

    /**
     * Handles a transaction; subclasses override this.
     *
     * @param code
     * @param data
     * @param reply
     * @param flags
     * @return whether the transaction was handled; the base version returns false
     */
    protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) {
        // False propagates from onTransact, so the caller's transact returns false for unhandled
        // codes.
        return false;
    }
}
