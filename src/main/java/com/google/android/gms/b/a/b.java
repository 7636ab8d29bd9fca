/*
 * Gives binder stubs one constructor that registers the object under its descriptor, and an
 * asBinder that returns the object itself.
 */
package com.google.android.gms.b.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the binder stubs: registers the stub as the local interface for its descriptor, so a
 * lookup in this process finds the object itself.
 */
public class b extends Binder implements IInterface {

    protected b(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
