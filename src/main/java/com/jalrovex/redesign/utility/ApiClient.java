/*
 * Sends counter updates to the server over one shared asynchronous HTTP client. Each public helper
 * checks its wallpaper id, packs it into RequestParams and goes through request. request
 * URL-encodes the path, adds the oklol parameter from MyApplication.show() and joins the path onto
 * MyApplication.apiUrl in buildUrl. Responses are only logged, and failures print their stack
 * trace.
 */
package com.jalrovex.redesign.utility;

import cz.msebera.android.httpclient.Header;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jalrovex.redesign.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiClient {
    /**
     * Public and static, so every request in this class, and any other code that uses it, goes
     * through the same client instance.
     */
    public static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    /**
     * An empty or null id sends nothing. Otherwise the path is empty, so the GET goes to the bare
     * base URL with the id under update_view_count_wallpaper_id.
     */
    public static void updateViewCount(String wallpaperId) {
        if (TextUtils.isEmpty(wallpaperId))
            return;

        RequestParams params = new RequestParams();
        params.put("update_view_count_wallpaper_id", wallpaperId);

        ApiClient.request("", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("myResScreenView", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }



    /**
     * Encodes the whole path as UTF-8, so "my path" becomes "my%20path". A null params object is
     * replaced so the oklol value can always be added. The request is sent as a GET, and the
     * result arrives only through the handler. UTF-8 is always supported, so the catch branch does
     * not run in practice.
     */
    public static void request(String apiPath, RequestParams params, ResponseHandlerInterface handler) {
        try {
            apiPath = URLEncoder.encode(apiPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // URLEncoder turns a space into "+" and a literal plus into "%2B", so this replacement
        // changes only encoded spaces.
        apiPath = apiPath.replaceAll("\\+", "%20");

        Log.d("myUrl", apiPath);


        if (params == null)
            params = new RequestParams();

        // Added to every request, including params the caller supplied.
        params.put("oklol", MyApplication.show());

        client.get(buildUrl(apiPath), params, handler);
    }

    /**
     * Encodes the path and adds oklol in the same way as request, but sends a POST and returns the
     * RequestHandle so the caller can track or cancel the call.
     */
    public static RequestHandle requestSync(String apiPath, RequestParams params, ResponseHandlerInterface handler) {
        try {
            apiPath = URLEncoder.encode(apiPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        apiPath = apiPath.replaceAll("\\+", "%20");

        Log.d("myUrl", apiPath);

        if (params == null)
            params = new RequestParams();

        params.put("oklol", MyApplication.show());

        return client.post(buildUrl(apiPath), params, handler);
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
     * Same pattern as updateViewCount, using the key wallpaper_download_id. The id is also logged
     * before sending.
     */
    public static void incrementDownloadCount(String wallpaperId) {
        if (TextUtils.isEmpty(wallpaperId))
            return;

        Log.d("MyDownload", wallpaperId);

        RequestParams params = new RequestParams();
        params.put("wallpaper_download_id", wallpaperId);

        ApiClient.request("", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("myDownloadCount", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Plain concatenation adds no separator between apiUrl and the path.
     */
    private static String buildUrl(String apiPath) {
        Log.d("myApiPath", MyApplication.apiUrl + apiPath);
        return MyApplication.apiUrl + apiPath;
    }
}
