/*
 * Stand-in for a device's open-id service (the binder that a phone's system app offers for
 * OpenIdService): it answers the open id it was given for the id type "OUID", over the same
 * transaction that OpenIdService's proxy sends. A host or test registers it as the bound service.
 */
package device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.openid.OpenIdService;

public final class OpenIdDeviceService extends OpenIdService.OpenIdStub {
    private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
    private final String openId;

    public OpenIdDeviceService(String openId) {
        this.openId = openId;
    }

    @Override
    public String queryOpenId(String packageName, String properties, String id) {
        return "OUID".equals(id) && packageName != null ? openId : "";
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String result = queryOpenId(data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeString(result);
        return true;
    }
}
