package ipc.support;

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
            // User codes must start with this stub's descriptor token. A mismatch throws
            // SecurityException before the subclass reads any arguments.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransact(code, data, reply, flags);
    }

    /**
     * Handles a transaction; subclasses override this.
     * The base version throws a NullPointerException.
     *
     * @param code
     * @param data
     * @param reply
     * @param flags
     * @return whether the transaction was handled
     */
    protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
