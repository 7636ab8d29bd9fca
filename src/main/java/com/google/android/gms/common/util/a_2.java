/*
 * Answers one platform-version question so callers can branch on the running SDK.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public class a_2 {

    // True from KitKat on, where AppOpsManager.checkPackage is available
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
