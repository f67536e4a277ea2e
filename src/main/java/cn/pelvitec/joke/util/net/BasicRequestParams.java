/*
 * Request parameter holder built on FLARequestParams, adding a slot for a raw Object array and a
 * helper that reads this app's version name.
 */
package cn.pelvitec.joke.util.net;

import android.content.Context;
import android.content.pm.PackageManager;

public class BasicRequestParams extends FLARequestParams {
    Object[] currentparams;

    public BasicRequestParams(Context cx) {
    }

    /**
     * Keeps the array reference itself; later changes by the caller show through.
     */
    public void setParams(Object[] params) {
        currentparams = params;
    }

    public static String getVersionName(Context cx) {
        // Returned if the lookup fails: silently on NameNotFoundException, after printing the
        // stack trace for other exceptions.
        String versionName = "1.0.0";
        String pkName = cx.getPackageName();
        try {
            versionName = cx.getPackageManager()
                    .getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
