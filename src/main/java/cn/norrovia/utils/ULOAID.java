/*
 * Gets the device's open id: getOAID reads OpenIdCache and, on a miss, asks the service through
 * queryService and caches the answer. queryService binds with its own single-thread executor and
 * blocks its caller until the service answers or three seconds pass. A failure to bind, connect or
 * query leaves the answer as "".
 */
package cn.norrovia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.cache.OpenIdCache;
import app.openid.OpenIdService;
import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;

/**
 * The device's open id, asked from the device's open-id service through OpenIdService and kept in
 * OpenIdCache for a day; "" when the device has no such service.
 */
public class ULOAID {
    private static final String TAG = "ULOAID";
    private static final String CACHE_KEY = "oaid";
    private static final String SERVICE_PACKAGE = "com.heytap.openid";
    private static final String SERVICE_ACTION = "action.com.heytap.openid.OPEN_ID_SERVICE";
    /**
     * Longest wait for the connection. After it the method returns "" unless the service has
     * already answered.
     */
    private static final long BIND_TIMEOUT_MS = 3000L;
    /** Service connections arrive here, so a caller on the main thread can wait for them. */
    private static final Executor BIND_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that concurrent first callers bind to the service only once. A "" answer is
     * cached too, so it isn't asked again while the cache keeps it.
     */
    public static synchronized String getOAID() {
        String oaid = OpenIdCache.getCachedValue(CACHE_KEY);
        if (oaid == null) {
            oaid = queryService(NorroVia.getApplication());
            OpenIdCache.putCachedValue(CACHE_KEY, oaid);
        }
        return oaid;
    }

    /** Asks the device's open-id service once; "" when there is none. */
    public static String queryService(final Context context) {
        // One-element array so the callback, an inner class, can hand back its answer. It starts
        // as "" for the no-answer case.
        final String[] oaid = {""};
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    OpenIdService openIdService = OpenIdService.OpenIdStub.asInterface(service);
                    if (openIdService != null) {
                        oaid[0] = openIdService.queryOpenId(context.getPackageName(), "", "OUID");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "queryOpenId:" + e);
                }
                // Counted down even when the query throws, so the waiting caller is released at
                // once rather than after the timeout.
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        try {
            // When bindService returns false, nothing is awaited or unbound.
            if (context.bindService(intent, Context.BIND_AUTO_CREATE, BIND_EXECUTOR, connection)) {
                // The result of await is ignored, so on timeout the method goes on with whatever
                // oaid holds.
                connected.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                // The connection is dropped right after the single query.
                context.unbindService(connection);
            }
        } catch (Exception e) {
            Logger.error(TAG, "bindService:" + e);
        }
        // A null answer from queryOpenId becomes "", so callers and the cache never get null.
        return oaid[0] == null ? "" : oaid[0];
    }
}
