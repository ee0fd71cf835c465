/*
 * Holds the header strings that ApiService methods attach to select caching.
 */
package com.melnodex.child.story.request;

/**
 * 请求缓存策略的请求头
 * */
public class CacheHeaders {
    public static final String HEADER_NOCACHE = "cache:nocache";
    public static final String HEADER_FORCE_CACHE = "cache:forceCache";
}
