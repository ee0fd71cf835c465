/*
 * Builds the query parameters for each content request and passes them to the ApiService proxy
 * from RetrofitHolder, returning the Retrofit Observable or Call; nothing is sent until the caller
 * subscribes or executes it. Every public method starts from a fresh HashMap and adds its own keys
 * plus the shared device and profile keys from addCommonParams. It then picks the endpoint method
 * and the string for the type query. buildListCall routes a CommonBean by its mRequestType to one
 * of these builders.
 */
package com.melnodex.child.story.request;

import io.reactivex.Observable;

import com.base.core.codec.TextEncoder;
import app.util.PrefsUtils;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.api.bean.RecBean;
import com.melnodex.child.story.api.bean.SearchResultBean;
import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.api.parse.ResultV2;
import com.melnodex.child.story.data.CommonBean;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;

public class ContentRequests {

    /**
     * Adds keys every request carries. grade joins the saved sex and grade preferences with an
     * underscore, each -1 when unset, so sex 1 and grade 3 give "1_3" and unset values give
     * "-1_-1". imei is added only when non-empty.
     */
    private static void addCommonParams(HashMap<String, String> params) {
        String grade = String.valueOf(PrefsUtils.getInt("global_sex", -1)) + "_" + PrefsUtils.getInt("global_grade", -1);
        params.put("grade", grade);
        params.put("user", AppConfig.DEVICE_ID);
        params.put("prod", AppConfig.VERSION_NAME);
        params.put("corp", "examplecorp");
        params.put("source", AppConfig.INSTALL_SOURCE);
        params.put("srcver", "story");
        params.put("ver", "1");

        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            params.put("imei", AppConfig.IMEI);
        }
        params.put("protect", "1");
    }

    /**
     * Writes the interface version, page and page size as strings, then the common keys; none of
     * the common keys overlap these three, so their order does not matter.
     */
    private static void addPagingParams(HashMap params, int type, int pg, int ps) {
        params.put("interver", "" + type);
        params.put("page", "" + pg);
        params.put("pagesize", "" + ps);
        addCommonParams(params);
    }

    /**
     * 按请求类型选择接口
     * */
    public static Observable buildListCall(CommonBean bean, int pg, int ps, boolean noCache) {
        // A null bean yields null rather than an Observable, so callers must check before
        // subscribing.
        if (bean == null) {
            return null;
        }
        // Types 15 and 100 use the v4 list endpoint, whose results are ResultV4 rather than
        // ResultV1, hence the raw Observable return type.
        if (bean.mRequestType == 15) {
            return getList(bean.mRid, pg, ps, noCache);
        } else if (bean.mRequestType == 100) {
            return getList(bean.mRid, pg, ps, noCache);
        } else {
            HashMap<String, String> params = new HashMap<>();
            String type = "";
            // Cases that return early go through requestPage, which adds paging itself; cases that
            // break reach the queryList or queryNoCache choice at the end. The default case leaves
            // type empty and sends only paging and common keys.
            switch (bean.mRequestType) {
                case 0:
                case 12:
                    params.put("cateid", "" + bean.mRid);
                    addPagingParams(params, 5, pg, ps);
                    type = "getcate";
                    break;
                case 1:
                    params.put("listid", "" + bean.mRid);
                    return requestPage(params, 5, pg, ps, "getlist", noCache);
                case 3:
                    addPagingParams(params, 5, pg, ps);
                    type = "gethotkey";
                    break;
                case 26:
                    params.put("parentType", "" + bean.mRid);
                    return requestPage(params, 5, pg, ps, "getnav", noCache);
                case 33:
                case 32:
                case 29:
                case 31:
                case 30:
                    // The five search types share one endpoint and differ only in searchtype, so
                    // 29 sends "hotkey"; the keyword is passed through TextEncoder before it is
                    // stored.
                    params.put("searchtype", searchType(bean.mRequestType));
                    params.put("keyword", TextEncoder.encode(bean.mSearchKey));
                    addPagingParams(params, 5, pg, ps);
                    type = "searchv2";
                    break;
                case 5:
                    params.put("listid", "15");
                    params.put("hotsong", "1");
                    addPagingParams(params, 5, pg, ps);
                    type = "getlist";
                    break;
                case 6:
                    params.put("listid", "68");
                    params.put("hotstory", "1");
                    addPagingParams(params, 5, pg, ps);
                    type = "getlist";
                    break;
                case 13:
                    params.put("collection", "1");
                    // Case 13 uses mSearchKey as the sort value, not as a search keyword.
                    params.put("sort", bean.mSearchKey);
                    addPagingParams(params, 5, pg, ps);
                    type = "getlist";
                    break;
                case 18:
                    // 收藏
                    params.put("collectid", "" + bean.mRid);
                    return requestPage(params, 5, pg, ps, "getpicturelist", noCache);
                case 19:
                    params.put("rid", "" + bean.mRid);
                    return requestPage(params, 5, pg, ps, "getpicturestory", noCache);
                case 21:
                    // Takes the getlistv2 branch with act=home when the view style is 2 or the rid
                    // is 26, so rid 26 takes it with any style; otherwise it requests the nav
                    // under that rid as parentType.
                    if (bean.mViewStyle == 2 || bean.mRid == 26) {
                        params.put("act", "home");
                        params.put("pid", "" + bean.mRid);
                        return requestPage(params, 5, pg, ps, "getlistv2", noCache);
                    } else {
                        params.put("parentType", "" + bean.mRid);
                        return requestPage(params, 5, pg, ps, "getnav", noCache);
                    }
                default:
                    addPagingParams(params, 5, pg, ps);
                    break;
            }
            // noCache only changes the attached header; both methods hit the same path with the
            // same type and params.
            if (noCache) {
                return RetrofitHolder.api().queryNoCache(type, params);
            } else {
                return RetrofitHolder.api().queryList(type, params);
            }
        }
    }

    /**
     * Adds paging and common keys to the caller's map, changing it in place, then selects the
     * cached or uncached page method.
     */
    private static Observable<ResultV1> requestPage(HashMap<String, String> params, int interver, int pg, int ps, String type,
            boolean noCache) {
        addPagingParams(params, interver, pg, ps);
        if (noCache) {
            return RetrofitHolder.api().queryPageNoCache(type, params);
        }
        return RetrofitHolder.api().queryPage(type, params);
    }

    public static Observable<ResultV1> getHotKeys() {
        HashMap<String, String> params = new HashMap<>();
        // 添加接口版本号 interver
        addCommonParams(params);
        // interver is 5 here, 2 for nav and album, 1 for recommendations, 6 for search and 4 for
        // lists; buildListCall always sends 5.
        params.put("interver", "5");
        return RetrofitHolder.api().queryHotKey("gethotkey", params);
    }

    public static Observable<ResultV1> getNav(int parentType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentType", "" + parentType);
        // 添加接口版本号 interver
        params.put("interver", "2");
        addCommonParams(params);
        return RetrofitHolder.api().queryNav("getnav", params);
    }

    public static Call<ResultV1> getNavCall(int parentType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentType", "" + parentType);
        // 添加接口版本号 interver
        params.put("interver", "2");
        addCommonParams(params);
        return RetrofitHolder.api().queryNavCall("getnav", params);
    }

    public static Observable<ResultV2> getAlbum(int albumid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + albumid);
        // 添加接口版本号 interver
        params.put("interver", "2");
        addCommonParams(params);
        return RetrofitHolder.api().queryAlbum("recalbum", params);
    }

    public static Observable<RecBean> getRecHome(int pg, int ps, boolean noCache) {
        HashMap<String, String> params = new HashMap<>();
        // The recommendation endpoint takes pg and ps, not the page and pagesize keys that
        // addPagingParams writes.
        params.put("pg", "" + pg);
        params.put("ps", "" + ps);
        // 添加接口版本号 interver = 1
        params.put("interver", "1");
        addCommonParams(params);
        if (noCache) {
            return RetrofitHolder.api().queryRecNoCache("rechome", params);
        }
        return RetrofitHolder.api().queryRec("rechome", params);
    }

    public static Observable<SearchResultBean> search(String keyword, int pageNum, int pageSize) {
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        params.put("page", "" + pageNum);
        params.put("pagesize", "" + pageSize);
        // 添加查询接口版本号 interver = 6
        params.put("interver", "6");
        // Unlike the search cases in buildListCall, no searchtype key is sent, and results are
        // parsed as SearchResultBean.
        params.put("keyword", TextEncoder.encode(keyword));
        return RetrofitHolder.api().querySearch("searchv2", params);
    }

    /**
     * Returns a raw Observable carrying ResultV4 so that buildListCall can return it alongside
     * ResultV1 Observables.
     */
    public static Observable getList(int pid, int pg, int ps, boolean noCache) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", "" + pid);
        params.put("pg", "" + pg);
        params.put("ps", "" + ps);
        params.put("interver", "4");
        addCommonParams(params);
        if (noCache) {
            return RetrofitHolder.api().queryListNoCache("list", params);
        }
        return RetrofitHolder.api().queryListV4("list", params);
    }

    public static Observable<ResponseBody> getQuitAd() {
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        return RetrofitHolder.api().queryQuitAd("quitad", params);
    }

    /**
     * Maps search request types to the searchtype value; 33 breaks out of the switch and, like any
     * unlisted type, yields "search".
     */
    private static String searchType(int requestType) {
        switch (requestType) {
            case 29:
                return "hotkey";
            case 31:
                return "history";
            case 32:
                return "input";
            case 33:
                break;
            case 30:
                return "push";
        }
        return "search";
    }
}
