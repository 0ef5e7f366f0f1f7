package com.tapsdk.tapad.internal.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.openid.OpenIdService;

/**
 * Reads the OAID from the device's open-id service (app.openid.OpenIdService), bound once per
 * process.
 */
public class OaidExtensionHelper {
    private static final String SERVICE_ACTION = "action.com.heytap.openid.OPEN_ID_SERVICE";
    private static final String SERVICE_PACKAGE = "com.heytap.openid";
    private static final String SERVICE_CLASS = "com.heytap.openid.IdentifyService";
    private static final long CONNECT_TIMEOUT_MS = 2 * 1000L;

    private static volatile OpenIdService.OpenIdStub.OpenIdProxy service;
    private static volatile CountDownLatch connectLatch;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder == null ? null : new OpenIdService.OpenIdStub.OpenIdProxy(binder);
            connectLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Binds the service; throws when the device has none.
     */
    public static synchronized void init(Context context) {
        if (connectLatch != null) {
            return;
        }
        Intent intent = new Intent(SERVICE_ACTION).setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        connectLatch = new CountDownLatch(1);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connectLatch = null;
            throw new IllegalStateException("no open id service on this device");
        }
    }

    /**
     * Waits for the connection (the main thread delivers it), then asks the service; "" when
     * the service answers nothing.
     */
    public static String getOaid(Context context) throws TimeoutException, InterruptedException, RemoteException {
        init(context);
        if (!connectLatch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("open id service not connected");
        }
        OpenIdService.OpenIdStub.OpenIdProxy openIdService = service;
        if (openIdService == null) {
            return "";
        }
        String oaid = openIdService.queryOpenId(context.getPackageName(), "", "OUID");
        return oaid == null ? "" : oaid;
    }
}
