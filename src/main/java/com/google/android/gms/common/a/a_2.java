/*
 * Checks whether a package name belongs to a uid, using the app-ops service on one branch and the
 * package manager's package list for that uid on the other.
 */
package com.google.android.gms.common.a;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public class a_2 {
	
	private final Context a;

	public a_2(Context context) {
		this.a = context;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean a(int uid, String packageName) {
    	// Make use of the app ops package check if available
    	if (com.google.android.gms.common.util.a_2.a()) {
    		try {
                final AppOpsManager manager = (AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE);
                // checkPackage throws SecurityException when the package is not owned by the uid,
                // and that becomes false.
                manager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
    	} else {
    		String[] packages = a.getPackageManager().getPackagesForUid(uid);
            // A null name, or no packages for the uid, gives false; matching is exact and
            // case-sensitive.
            if(packageName != null && packages != null) {
                for(int i = 0; i < packages.length; i++) {
                    if(packageName.equals(packages[i])) {
                        return true;
                    }
                }
            }
            return false;
    	}
    }
}
