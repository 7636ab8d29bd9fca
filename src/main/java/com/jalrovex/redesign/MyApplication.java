/*
 * Sets up process-wide state when the app starts: it keeps the instance, fills the static URLs
 * from native methods and builds apiUrl by appending "api.php?" to doUrl. It then reports the
 * install once with a GET request and keeps repeating it on later launches until the server's JSON
 * answer has status true, at which point a preference stops it. The native library is loaded in a
 * static initializer, so it is loaded before onCreate calls any native method.
 */
package com.jalrovex.redesign;

import cz.msebera.android.httpclient.Header;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppPreferences;

import org.json.JSONObject;

public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * These are empty until onCreate sets them; PrivacyPolicy reads privacyUrl.
     */
    public static String doUrl = "", apiUrl = "", updateUrl = "", privacyUrl = "";

    private AppPreferences helper;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        helper = new AppPreferences(this);
        doUrl = getDo();
        // The suffix is appended as is. If doUrl were "X/", apiUrl would be "X/api.php?".
        apiUrl = doUrl+"api.php?";
        updateUrl = getUpd();
        privacyUrl = getPri();




        if (Build.VERSION.SDK_INT >= 18) {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        checkAppStatus();

    }

    static {
        // Runs when the class is initialized, which comes before any of the native methods below
        // are called.
        System.loadLibrary("native-lib");
    }

    public static native String show();
    public static native String getCount();
    private static native String getDo();
    private static native String getUpd();
    private static native String getPri();

    /**
     * Returns at once after a recorded success. Otherwise it sends one GET request with one
     * parameter to the URL from getCount(). Only a JSON answer with status true records success,
     * so a failure, an unparseable body or a false status lets the next launch try again.
     */
    private void checkAppStatus() {
        if (helper.isInstallApiDone()){
            return;
        }

        RequestParams params = new RequestParams();
        params.put("oklol", show());

        ApiClient.client.get(getCount(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                try {

                    JSONObject object = new JSONObject(response);
                    boolean status = object.getBoolean("status");
                    if (status) helper.setInstallApiDone();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                // A failed request is only logged; nothing is saved, so the next launch repeats
                // it.
                e.printStackTrace();
            }
        });
    }




}
