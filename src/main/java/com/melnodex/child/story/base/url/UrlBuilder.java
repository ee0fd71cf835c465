/*
 * Builds server URLs: getRedirectUrl encodes a target URL with ByteEncoder, sets it as the oriurl
 * value of the redirect endpoint on BASE_HOST, appends the shared device and version parameters
 * from getCommonParams, and hands the result to UrlOpener.processUrl.
 */
package com.melnodex.child.story.base.url;

import lib.common.base.codec.ByteEncoder;
import base.common.app.log.Logger;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.net.http.UrlOpener;

public class UrlBuilder {
    public static String DOMAIN = "api.storyhost.example";
    /**
     * Set once when the class loads; the system property "story.host" replaces the default, and a
     * later change to DOMAIN does not alter it.
     */
    public static String BASE_HOST = System.getProperty("story.host", "http://" + DOMAIN);

    private static StringBuilder queryCache = null;

    /**
     * Builds the string on the first call and returns the cached text afterwards, so later changes
     * to the AppConfig values are not reflected; each pair starts with '&' so the string can
     * follow an existing query.
     */
    public static String getCommonParams() {
        if (queryCache == null) {
            queryCache = new StringBuilder();
            queryCache.append("&user=").append(AppConfig.DEVICE_ID);
            queryCache.append("&prod=").append(AppConfig.VERSION_NAME);
            queryCache.append("&corp=").append("storyco");
            queryCache.append("&source=").append(AppConfig.INSTALL_SOURCE);
            queryCache.append("&srcver=").append("story");
            queryCache.append("&ver=").append("1");
            if (!StringUtils.isEmpty(AppConfig.IMEI)) {
                queryCache.append("&imei=").append(AppConfig.IMEI);
            }
            queryCache.append("&protect=1");
        }

        return queryCache.toString();
    }

    public static String getRedirectUrl(String url) {
        // 原始地址编码后拼接到服务端跳转接口
        String baseUrl = BASE_HOST + "/baby/bb.php?type=geturl&redirect=1&oriurl=";
        // getBytes uses the platform default charset.
        byte[] temp = (url).getBytes();
        baseUrl += new String(ByteEncoder.encode(temp, temp.length));
        baseUrl += getCommonParams();
        Logger.d("devlog", "!!!new url::" + baseUrl);

        return UrlOpener.processUrl(baseUrl);
    }
}
