/*
 * Declares a binder interface tied to the IObjectWrapper descriptor, plus a stub whose static a()
 * turns a raw IBinder into that interface: a same-process implementation is cast and returned as
 * is, and a remote binder is wrapped in the nested proxy.
 */
package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {
    public static class a_3 extends com.google.android.gms.b.a.b implements com.google.android.gms.a.a_2 {
        public a_3() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        // Returns the local implementation if the binder lives in this process, otherwise a proxy
        public static com.google.android.gms.a.a_2 a(IBinder iBinder) {
            if (iBinder == null) {
                // A null binder gives null, not a proxy, so callers must check the result.
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof com.google.android.gms.a.a_2) {
                return (com.google.android.gms.a.a_2) queryLocalInterface;
            }
            return new com.google.android.gms.a.a_2.a_3.a_4(iBinder);
        }

        public static class a_4 extends com.google.android.gms.b.a.a_2 implements com.google.android.gms.a.a_2 {
            a_4(IBinder iBinder) {
                // Uses the same descriptor string as the stub and the local lookup.
                super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
