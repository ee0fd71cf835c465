/*
 * OkHttp interceptor that rewrites each request's cache policy based on connectivity and a custom
 * cache request header, then passes the rewritten request on. With no active network it forces the
 * cache. Otherwise a nocache header forces the network, a forceCache header forces the cache, and
 * anything else allows cached responses up to two hours old.
 */
package com.melnodex.child.story.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.melnodex.child.story.App;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CacheInterceptor implements Interceptor {
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Returns false when the system reports no active network, since getActiveNetworkInfo then
     * returns null.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return null != info && info.isAvailable();
    }

    // 请求头 "cache" 为 "forceCache" 时强制使用缓存
    private boolean hasForceCacheHeader(Request request) {
        if (request == null) {
            return false;
        }
        List<String> headerList = request.headers("cache");
        return (null != headerList && headerList.size() > 0 && TextUtils.equals(headerList.get(0), "forceCache"));
    }
    /**
     * Like the forceCache check, this compares only the first cache header value, and the
     * comparison is case-sensitive.
     */
    private boolean hasNoCacheHeader(Request request) {
        if (request == null) {
            return false;
        }
        List<String> headerList = request.headers("cache");
        return (null != headerList && headerList.size() > 0 && TextUtils.equals(headerList.get(0), "nocache"));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalReq = chain.request();

        CacheControl cacheControl;
        // Connectivity is checked first, so offline requests use the cache even when they carry
        // nocache.
        if (!isNetworkAvailable(App.getContext())) {
            cacheControl=CacheControl.FORCE_CACHE;
        } else if (hasNoCacheHeader(originalReq)) {
            cacheControl=CacheControl.FORCE_NETWORK;
        } else if(hasForceCacheHeader(originalReq)){
            cacheControl=CacheControl.FORCE_CACHE;
        }else{
            cacheControl=new CacheControl.Builder()
                    .maxAge(2, TimeUnit.HOURS).build();
        }

        // newBuilder keeps the original headers, including cache, and cacheControl replaces any
        // existing Cache-Control header.
        Request request = originalReq.newBuilder()
                .cacheControl(cacheControl)
                .build();

        return chain.proceed(request);


    }
}
