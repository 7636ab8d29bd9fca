/*
 * Client-side base for a remote binder interface: d() starts a request parcel, the caller writes
 * its arguments into it, and a() sends it under a transaction code and returns the reply.
 */
package com.google.android.gms.b.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {

    private final IBinder a;

    private final String b;

    protected a_2(IBinder binder, String descriptor) {
        this.a = binder;
        this.b = descriptor;
    }

    /**
     * Always recycles the request parcel; the caller owns and must recycle the returned reply,
     * which is recycled here only when a runtime exception escapes, such as one rethrown by
     * readException.
     */
    protected Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }

    // Obtains a parcel that already carries the interface token
    protected Parcel d() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.b);
        return obtain;
    }
}
