/*
 * Declares the HTTP GET endpoints that Retrofit turns into request objects through
 * RetrofitHolder.api(). Every method takes a type query value plus a map of extra query parameters
 * and targets one of three server paths, and the return type picks the Gson model the body is
 * parsed into. Most methods return RxJava Observables, which the RxJava2 call adapter makes
 * possible. Pairs of otherwise identical methods differ only by a header from CacheHeaders, which
 * then passes through the client's interceptors.
 */
package com.melnodex.child.story.request;

import io.reactivex.Observable;

import com.melnodex.child.story.api.bean.RecBean;
import com.melnodex.child.story.api.bean.SearchResultBean;
import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.api.parse.ResultV2;
import com.melnodex.child.story.api.parse.ResultV4;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * 搜索热词
     */
    @GET("/baby/bb.php")
    Observable<ResultV1> queryHotKey(@Query("type") String type, @QueryMap HashMap<String, String> params);

    /**
     * Versioned path; the body is parsed as ResultV2 instead of ResultV1.
     */
    @GET("/baby/v1/bb.php")
    Observable<ResultV2> queryAlbum(@Query("type") String type, @QueryMap HashMap<String, String> params);

    /**
     * A third path, parsed straight into RecBean.
     */
    @GET("/baby/v1/bbdd.php")
    Observable<RecBean> queryRec(@Query("type") String type, @QueryMap HashMap<String, String> params);

    /**
     * Same path and parameters as queryRec, plus the no-cache header.
     */
    @GET("/baby/v1/bbdd.php")
    @Headers(CacheHeaders.HEADER_NOCACHE)
    Observable<RecBean> queryRecNoCache(@Query("type") String type, @QueryMap HashMap<String, String> params);

    /**
     * 入口模块
     */

    @GET("/baby/bb.php")
    Observable<ResultV1> queryNav(@Query("type") String type, @QueryMap HashMap<String, String> params);

    /**
     * Returns a plain Call instead of an Observable, so it can be executed synchronously or
     * enqueued, and carries the force-cache header.
     */
    @GET("/baby/bb.php")
    @Headers(CacheHeaders.HEADER_FORCE_CACHE)
    Call<ResultV1> queryNavCall(@Query("type") String type, @QueryMap HashMap<String, String> params);

    // 获取页类型
    @GET("/baby/bb.php")
    Observable<ResultV1> queryPage(@Query("type") String type, @QueryMap HashMap<String, String> params);

    /**
     * Same path, type handling and model as queryPage, plus the no-cache header.
     */
    @GET("/baby/bb.php")
    @Headers(CacheHeaders.HEADER_NOCACHE)
    Observable<ResultV1> queryPageNoCache(@Query("type") String type, @QueryMap HashMap<String, String> params);

    // 搜索接口
    @GET("/baby/bb.php")
    Observable<SearchResultBean> querySearch(@Query("type") String type, @QueryMap HashMap<String, String> params);

    // 获取列表类型
    @GET("/baby/bb.php")
    Observable<ResultV1> queryList(@Query("type") String type, @QueryMap HashMap<String, String> params);

    // 获取列表类型
    @GET("/baby/bb.php")
    @Headers(CacheHeaders.HEADER_NOCACHE)
    Observable<ResultV1> queryNoCache(@Query("type") String type, @QueryMap HashMap<String, String> params);

    // 退出广告接口
    @GET("/baby/bb.php")
    Observable<ResponseBody> queryQuitAd(@Query("type") String type, @QueryMap HashMap<String, String> params);

    /**
     * Same path as queryListV4, plus the no-cache header; both parse into ResultV4.
     */
    @GET("/baby/v1/bb.php")
    @Headers(CacheHeaders.HEADER_NOCACHE)
    Observable<ResultV4> queryListNoCache(@Query("type") String type, @QueryMap HashMap<String, String> params);

    @GET("/baby/v1/bb.php")
    Observable<ResultV4> queryListV4(@Query("type") String type, @QueryMap HashMap<String, String> params);

}
