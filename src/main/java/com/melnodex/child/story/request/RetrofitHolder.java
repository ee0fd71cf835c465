/*
 * Lazily builds and stores one Retrofit instance and hands out ApiService proxies from it. The
 * first api() call, or the first one after reset(), runs createRetrofit, which assembles the
 * OkHttp client, the disk cache, Gson and the base URL. Later calls reuse the stored instance.
 */
package com.melnodex.child.story.request;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.network.CacheInterceptor;
import com.melnodex.child.story.json.StringCodecAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHolder {
    /**
     * Null until first use and again after reset(); createRetrofit both assigns and returns it.
     */
    private static Retrofit retrofit;

    private static String cacheDirName = "retrofit_cache";

    private static Retrofit createRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // set your desired log level
        // BASIC 日志类型【请求行】；【响应码，消息大小，时间】
        // HEADERS 日志类型【请求方法 请求地址 HTTP版本】；[请求Header键值对]；[响应码 请求地址]，[响应Header键值对]
        // BODY 日志类型【请求方法 请求地址 HTTP版本】；[请求Header键值对]，[请求Content-Type，请求Content-Length，请求body]；[响应码 请求地址]
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Calls App.getContext(), so the first api() call must come after App can supply a
        // context.
        File httpCacheDirectory = new File(App.getContext().getCacheDir(), cacheDirName);
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        int size = 50 * 1024 * 1024;
        Cache cache = new Cache(httpCacheDirectory, size);

        // Logging is added before CacheInterceptor, so both run as application interceptors in
        // that order; connection failures are retried.
        builder.addInterceptor(loggingInterceptor)
                .addInterceptor(new CacheInterceptor())
                .cache(cache)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // SourceType fields are serialized through StringCodecAdapter, with Melnodex as the given
        // default.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(SourceType.class, new StringCodecAdapter<>(SourceType.Melnodex)).create();
        OkHttpClient client = builder.build();
        // The base host is read only here, so a changed value takes effect only after reset().
        retrofit = new Retrofit.Builder().baseUrl(UrlBuilder.BASE_HOST).addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client).build();
        return retrofit;
    }

    private static Retrofit getRetrofit() {
        return retrofit == null ? createRetrofit() : retrofit;
    }

    public static void reset() {
        retrofit = null;
    }

    /**
     * Creates a new proxy on each call; the proxies share the stored Retrofit instance and its
     * client.
     */
    public static ApiService api() {
        return getRetrofit().create(ApiService.class);
    }
}
