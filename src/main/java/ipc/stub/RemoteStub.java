/*
 * Server side of a binder interface: registers itself under a descriptor and sends incoming
 * transactions to handleRequest, which subclasses override. Codes above the user range first go to
 * Binder's built-in handling. User codes must carry the matching interface token.
 */
package ipc.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    
    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
    
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws if the caller did not write this interface's descriptor, as newRequest on the
            // proxy does.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        
        if (handleRequest(code, data, reply, flags)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The default handles nothing, so every code reports as not handled.
     */
    protected boolean handleRequest(int code, Parcel request, Parcel response, int flags) throws RemoteException {
        return false;
    }
}
