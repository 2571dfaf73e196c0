/*
 * Client side of a binder interface: newRequest starts a parcel stamped with the interface
 * descriptor, which the receiving stub checks, and sendRequest runs the transaction and returns
 * the reply.
 */
package ipc.stub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String  descriptor;
    
    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
    
    /**
     * On success the caller owns the returned reply and must recycle it. The request is recycled
     * in every case, so it must not be reused. readException rethrows an exception reported by the
     * remote side.
     */
    protected final Parcel sendRequest(int code, Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            binder.transact(code, request, response, 0);
            response.readException();
            return response;
        } catch (RuntimeException e) {
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }
    
    protected final Parcel newRequest() {
        Parcel r = Parcel.obtain();
        r.writeInterfaceToken(descriptor);
        return r;
    }
}
