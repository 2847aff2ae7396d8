/*
 * Binds to the Play services identifier service, waits up to three seconds for its binder, then
 * makes one raw binder call and reads the reply as the id string. A one-slot blocking queue hands
 * the binder from the connection callback to the calling thread. Android delivers that callback on
 * the main thread, so calling this there blocks it until the wait times out. Once the bind
 * succeeds, the service is unbound on every exit path.
 */
package com.ck.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' identifier service. Throws when the
 * service is not there or does not answer in time, so callers can go on without an id.
 */
public class AdvertisingIdClient {

    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Capacity 1: only the first connection callback is kept, and offer drops any later one
        // instead of blocking.
        final LinkedBlockingQueue<Object> binders = new LinkedBlockingQueue<Object>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection without a binder answers at once, as a missing service.
                binders.offer(service != null ? service : Boolean.FALSE);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // resolveService confirms that a matching service exists; bindService returning false
        // means the bind was refused.
        if (context.getPackageManager().resolveService(intent, 0) == null
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not available");
        }
        try {
            // A timeout gives null, and the Boolean.FALSE marker fails the instanceof check too;
            // both end in the IOException.
            Object answer = binders.poll(3, TimeUnit.SECONDS);
            if (!(answer instanceof IBinder)) {
                throw new IOException("advertising id service did not connect");
            }
            IBinder binder = (IBinder) answer;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token names the interface descriptor; FIRST_CALL_TRANSACTION selects the
                // service's first method, and its reply is read as the id.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the string is
                // read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                // Parcels are taken from a pool and returned to it here, on success and on
                // failure.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
