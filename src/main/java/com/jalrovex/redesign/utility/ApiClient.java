package com.jalrovex.redesign.utility;

import a.a.a.a.e_2;

import android.text.TextUtils;
import android.util.Log;

import com.a.a.a.c;
import com.a.a.a.o;
import com.a.a.a.p;
import com.a.a.a.t;
import com.jalrovex.redesign.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiClient {
    public static com.a.a.a.a_2 client = new com.a.a.a.a_2();

    /**
     * A null or empty id returns before any request is made. The empty path sends to
     * MyApplication.apiUrl itself.
     */
    public static void updateViewCount(String wallpaperId) {
        if (TextUtils.isEmpty(wallpaperId))
            return;

        p params = new p();
        params.a("update_view_count_wallpaper_id", wallpaperId);

        ApiClient.request("", params, new t() {
            @Override
            public void a(int statusCode, e_2[] headers, String responseString) {
                Log.d("myResScreenView", responseString);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                // Failures are only printed, and the caller gets no signal.
                throwable.printStackTrace();
            }
        });
    }



    /**
     * apiPath is encoded as a single URL component, so "a b/c" becomes "a%20b%2Fc". A null params
     * becomes an empty set, and "oklol" is always added before sending.
     */
    public static void request(String apiPath, p params, c handler) {
        try {
            apiPath = URLEncoder.encode(apiPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // URLEncoder writes spaces as '+', and this turns them into %20 for the path.
        apiPath = apiPath.replaceAll("\\+", "%20");

        Log.d("myUrl", apiPath);


        if (params == null)
            params = new p();

        params.a("oklol", MyApplication.show());

        client.a(buildUrl(apiPath), params, handler);
    }

    /**
     * The URL and params are prepared exactly as in request(). The value from client.b is handed
     * back to the caller.
     */
    public static o requestSync(String apiPath, p params, c handler) {
        try {
            apiPath = URLEncoder.encode(apiPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        apiPath = apiPath.replaceAll("\\+", "%20");

        Log.d("myUrl", apiPath);

        if (params == null)
            params = new p();

        params.a("oklol", MyApplication.show());

        return client.b(buildUrl(apiPath), params, handler);
    }

    public static void recordLike(String wallpaperId) {
        if (TextUtils.isEmpty(wallpaperId))
            return;
    }

    public static void recordShare(String wallpaperId) {
        if (TextUtils.isEmpty(wallpaperId))
            return;
    }

    /**
     * Same flow as updateViewCount, with the id sent under wallpaper_download_id.
     */
    public static void incrementDownloadCount(String wallpaperId) {
        if (TextUtils.isEmpty(wallpaperId))
            return;

        Log.d("MyDownload", wallpaperId);

        p params = new p();
        params.a("wallpaper_download_id", wallpaperId);

        ApiClient.request("", params, new t() {
            @Override
            public void a(int statusCode, e_2[] headers, String responseString) {
                Log.d("myDownloadCount", responseString);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * No separator is inserted, so apiPath must already be encoded. An empty path yields apiUrl
     * unchanged.
     */
    private static String buildUrl(String apiPath) {
        Log.d("myApiPath", MyApplication.apiUrl + apiPath);
        return MyApplication.apiUrl + apiPath;
    }
}
