package ipc.support;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Provides support for writing manual protocol proxies.
 */
public class RemoteProxy implements IInterface {
    private final IBinder mRemote;
    private final String mDescriptor;

    /**
     * Constructs proxy.
     *
     * @param remote binder
     * @param descriptor service interface descriptor
     */
    protected RemoteProxy(IBinder remote, String descriptor) {
        mRemote = remote;
        mDescriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }

    /**
     * Creates new parcel and write service descriptor to it.
     * <p>
     * Request parcel is intended to be used as an argument to {@link #transact(int, Parcel)} or
     * {@link #transactOneway(int, Parcel)}.
     *
     * @return service interface-prepared parcel
     */
    protected final Parcel newRequestParcel() {
        // The parcel comes from a pool and must go to transact or transactOneway, which recycle
        // it.
        Parcel data = Parcel.obtain();
        // The interface token goes first so the stub's enforceInterface accepts the request;
        // arguments are written after it.
        data.writeInterfaceToken(mDescriptor);
        return data;
    }

    /**
     * Performs a synchronous call and checks the reply for an exception.
     *
     * <p>
     * Request and reply parcels are recycled.
     *
     * @param code service interface method code
     * @param data request parcel
     * @throws RemoteException
     */
    protected final void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            mRemote.transact(code, data, reply, 0);
            // This rethrows an exception the remote side wrote into the reply. The finally block
            // recycles both parcels even then, so callers must not touch data afterwards.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Sends the request parcel as a oneway call with the given transaction code.
     *
     * <p>
     * Request parcel will be automatically recycled.
     *
     * @param code service interface method code
     * @param data request parcel
     */
    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                // Oneway calls return at once with no reply, so no reply parcel is passed.
                mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            // This lets a RemoteException escape without being declared. The throw keyword only
            // satisfies flow analysis, because sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable is rethrown unchanged.
        throw (T) thrown;
    }
}
