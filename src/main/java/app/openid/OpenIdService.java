/*
 * Defines a Binder call that sends a package name, a properties string and an id, and receives a
 * string back. asInterface returns the local object when the binder lives in the same process.
 * Otherwise it wraps the binder in OpenIdProxy, which marshals the three strings after an
 * interface token and reads the reply.
 */
package app.openid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdService extends android.os.IInterface {
    String queryOpenId(String packageName, String properties, String id) throws RemoteException;

    abstract class OpenIdStub extends android.os.Binder implements OpenIdService {

        public static OpenIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // This descriptor must match the interface token the proxy writes for the service
                // side to accept the call.
                android.os.IInterface localInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
                if (localInterface != null && (localInterface instanceof OpenIdService)) {
                    return (OpenIdService) localInterface;
                } else {
                    return new OpenIdProxy(binder);
                }
            }
        }

        public static class OpenIdProxy implements OpenIdService {
            public IBinder remote;

            public OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            public String queryOpenId(String packageName, String properties, String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result = "";
                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(packageName);
                    _data.writeString(properties);
                    _data.writeString(id);

                    // Code 1 with flags 0 is a blocking two-way call, and readException rethrows
                    // any exception the service wrote.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
