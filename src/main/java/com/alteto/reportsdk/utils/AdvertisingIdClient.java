/*
 * Reads the advertising ID by binding to a service in the Google Play services package and calling
 * it through a raw Binder transaction. It checks that the package is installed, binds and blocks
 * until the connection delivers the binder. It then sends one call, reads a string reply and
 * unbinds. onServiceConnected runs on the main thread, so calling this from the main thread would
 * wait forever.
 */
package com.alteto.reportsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 向Google Play服务查询广告ID；会阻塞，不能在主线程调用
 */
public class AdvertisingIdClient {

    private static final String GMS = "com.google.android.gms";

    public static String getGoogleAdId(Context context) throws Exception {
        // 没装Google Play服务时抛NameNotFoundException
        context.getPackageManager().getPackageInfo(GMS, 0);

        // The queue hands the binder from the connection callback to the waiting caller thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage(GMS);
        // A failed bind throws before any Parcel is obtained or any binding exists to undo.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // take waits with no timeout until the service connects.
            binders.take().transact(1, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply before the
            // string is read.
            reply.readException();
            return reply.readString();
        } finally {
            // The finally block releases both parcels and the binding whether the call succeeded
            // or threw.
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}
