package ipc.proxy;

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
     * Request parcel is intended to be used as an argument to {@link #transactForReply(int, Parcel)}.
     *
     * @return service interface-prepared parcel
     */
    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        // The token goes first so the stub's enforceInterface accepts the request.
        data.writeInterfaceToken(mDescriptor);
        return data;
    }

    /**
     * Performs standard synchronous call (ie. sending request parcel and returning reply parcel).
     *
     * <p>
     * Request parcel will be automatically recycled.
     *
     * @param code service interface method code
     * @param data request parcel
     * @return reply parcel
     * @throws RemoteException
     */
    protected final Parcel transactForReply(int code, Parcel data) throws RemoteException {
        // On success the caller owns the returned reply and must recycle it after reading the
        // results.
        Parcel reply = Parcel.obtain();

        try {
            mRemote.transact(code, data, reply, 0);

            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            // The caller never receives the reply after a rethrown error, so it is recycled
            // here.
            reply.recycle();

            throw e;
        } finally {
            // The request parcel is recycled on every path, so callers must not reuse it.
            data.recycle();
        }

        return reply;
    }
}
