/*
 * Chooses where a CommonBean's video plays from and drives the cache behind it, reporting to
 * PlayerListener observers through DelayTaskScheduler. saveUnfinished tries sources in order: a
 * downloaded file, a finished cache file, then a partial cache file. If none exists, it asks
 * requestPlayUrl for a proxied network URL, and it records the result in state. createCache and
 * hasCompleteCache then call dispatchRequest, which acts on that state. The FileCache and
 * ProxyCache pair reports back through the CacheListener methods, which update the shared flags
 * downloading, canPlay, canSeek, localReady and inCacheCallback that the query methods read.
 * resume releases the pair and clears most of those flags.
 */
package com.melnodex.child.story.cache2;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.cache.file.CacheFileNode;
import com.melnodex.child.story.cache.file.CacheFileStore;
import com.melnodex.child.story.cache.file.CacheListener;
import com.melnodex.child.story.cache.file.FileCache;
import com.melnodex.child.story.cache.proxy.ProxyCache;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.manager.CacheFactory;
import com.melnodex.child.story.player.PlayerListener;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.util.NetworkStateUtil;

import base.common.app.log.Logger;
import base.core.lib.util.StringUtils;
import base.core.lib.thread.ThreadPool;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 *
 * 视频缓存的管理类
 * 控制优先级
 * 1.先判断本地有无下载文件
 * 2.本地不存在则启动本地缓存服务，有则使用本地服务
 * 3.通知播放器执行播放或者下载逻辑
 */
public class MvCacheManager implements CacheController, CacheListener {
    /**
     * Proxy settings written only by setProxyInfo; static and volatile so every instance and
     * thread sees the latest values.
     */
    public volatile static String agentIp = "";
    public volatile static int agentPort = 0;
    public volatile static boolean useWoProxy = false;
    private static final String TAG = "Video_mvcachemgr";
    /**
     * Host number used by buildPicUrl; it cycles 1, 2, 3 and back to 1.
     */
    private static volatile int imgIndex = 1;
    /**
     * Seven days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, the age past which pause deletes cache
     * files.
     */
    private static final long CACHE_EXPIRE_MS = (long) 7 * 24 * 60 * 60 * 1000;
    /**
     * Set by the first pause call and never cleared in this class, so the expiry sweep runs at
     * most once.
     */
    private static boolean clearScheduled = false;

    static final int STATE_LOCAL = 1;// 本地已经完全下载好的文件
    static final int STATE_FINISHED = 2;// 缓存已完整的文件
    static final int STATE_PARTIAL = 3; // 未完成的缓存文件
    static final int STATE_NET = 4; // 没有下载也没有缓存，需要从网络获取
    private static String DAT_SUFFIX = ".dat";
    private static String DELAY_SUFFIX = ".delay";
    /**
     * clearCacheDir descends only into entries with these suffixes.
     */
    private static String[] DAT_SUFFIXES = new String[]{DAT_SUFFIX};
    /**
     * Created together with cacheObj in initProxyCache and released together with it in resume.
     */
    ProxyCache proxyCache;
    boolean canPlay = false; // 是否可以播放进度， 缓存完成后改为true
    boolean canSeek = false; // 是否可以缓存，第一次进入时设置为false
    boolean downloading = false;  // 缓存是否进行中
    CommonBean currentBean;
    /**
     * Holds the type argument given to saveUnfinished or appendCache, or the url argument of
     * dispatchRequest.
     */
    String currentUrl;
    /**
     * Also set true at the start of saveUnfinished and by the size check in onCacheFinished. While
     * in STATE_NET, dispatchRequest uses it to play the finished cache.
     */
    boolean localReady = false;  //下载完成
    /**
     * True from onCacheCreated or onCacheLoaded until the next stop, finish or error callback.
     * While true, dispatchRequest does not bail out on an earlier error.
     */
    boolean inCacheCallback = false;
    /**
     * Set by onCacheError and cleared only by createCache, which also resets cacheObj.
     */
    boolean cacheError = false;
    Uri cacheUri;
    CacheFileStore cacheObj;
    /**
     * Rid recorded by isCacheValid, with zero meaning none. When it matches the current bean,
     * seeking and new requests are blocked.
     */
    long lastRid = 0;

    /**
     * Where the current item plays from. saveUnfinished chooses it, appendCache moves PARTIAL to
     * NET, and dispatchRequest, stop, onCacheError, isPaused and saveCache read it.
     */
    int state = STATE_NET;

    /**
     * Seeded with the current time and used only to pick unused .delay names in clearCacheDir.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Per-rid request counters kept by countRequest. From these, requestPlayUrl decides to switch
     * to a redirect URL or to give up.
     */
    private int goodCount = 0;
    private int badCount = 0;
    /**
     * Rid that the two counters currently belong to.
     */
    private long lastPosi = 0;

    /**
     * Set by appendCache so it resumes a partial cache only once per saveUnfinished call.
     */
    boolean continued = false;

    /**
     * Last percentage sent to the player. createCache sets it to -1, so any first onCacheProgress
     * report counts as a change.
     */
    private int progress = -1;

    /**
     * Builds an image URL on one of three numbered hosts in rotation. With imgIndex 3 it uses img3
     * and wraps the index back to 1. Any throwable yields null.
     */
    public static String buildPicUrl(String sBase) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://img").append("" + imgIndex);
            imgIndex = imgIndex + 1;
            if (imgIndex >= 4) {
                imgIndex = 1;
            }
            return sb.append(".pichost.example:81/wmvpic/").append(sBase).toString();
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * 启动缓存
     *
     * @param bContinusPlay 是否是断点播放续播
     * @throws Exception
     */
    private void initProxyCache(boolean bContinusPlay) throws Exception {
        Logger.debug(TAG, "initProxyCacheObj, bContinusPlay:" + bContinusPlay);
        // Lazily builds a FileCache that reports to this manager, plus the ProxyCache over it.
        // Later calls reuse both until resume releases them.
        if (cacheObj == null) {
            FileCache fileCache = new FileCache(this);
            cacheObj = fileCache;
            proxyCache = new ProxyCache(fileCache);
        }
        // Reached only if cacheObj exists without proxyCache; the exception makes callers skip the
        // cache path.
        if (proxyCache == null)
            throw new Exception("create proxy object exception!");
        // prepare and setTarget run on every call. start runs only for a fresh play; appendCache
        // passes true and goes on to requestPlayUrl.
        proxyCache.prepare(currentBean, bContinusPlay);
        cacheObj.setTarget(currentBean, currentUrl);
        if (!bContinusPlay) {
            proxyCache.start();
        }
    }

    /**
     * Acts on the state chosen by saveUnfinished. It returns false for a pending cache error
     * outside a callback, or when no cacheObj exists for a finished cache, and true otherwise.
     */
    private boolean dispatchRequest(final CommonBean bean, final String url) {
        //缓存已经出现错误，并且不是正在缓存回调中，通知检查， 防止进入死循环
        if (cacheError && !inCacheCallback) {
            // onBufferProgress(STATE_NET) asks observers to refresh and recheck the cache instead
            // of retrying here.
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            target.onBufferProgress(STATE_NET);//刷新列表，监测缓存是否存在
                        }
                    });
            return false;
        }
        switch (state) {
            case STATE_LOCAL: {
                //已经完成下载，直接开始播放
                if (!CacheFactory.getDelegate().exists(bean, url)) {
                    canSeek = true;
                    downloading = true;
                    ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new PrepareCacheTask(this, bean, url));
                }
            }
            break;
            case STATE_FINISHED: {
                //缓存服务完成了下载
                if (cacheObj == null)
                    return false;
                this.currentBean = bean;
                this.currentUrl = url;
                // Marks the cache ready. notifyCacheUrl, which moves the finished file, then runs
                // on a pool thread.
                localReady = true;
                cacheObj.setTarget(bean, url);
                ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
                    @Override
                    public void run() {
                        notifyCacheUrl(url);
                    }
                });
            }
            break;
            case STATE_PARTIAL: {
                //未完成下载
                downloading = true;
                canPlay = false;
                canSeek = true;
                DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                        new DelayTaskScheduler.EventCallback<PlayerListener>() {
                            @Override
                            public void onEvent() {
                                target.onStop();
                            }
                        });
            }
            break;
            //刚进来的时候，本地什么都没有不存在，准备下载
            case STATE_NET: {
                // saveUnfinished clears localReady before reaching STATE_NET, so true here comes
                // from onCacheFinished. The completed cache is then played as in STATE_FINISHED.
                if (localReady) {
                    //已经完成下载，直接开始播放
                    if (cacheObj == null)
                        return false;
                    this.currentBean = bean;
                    cacheObj.setTarget(bean, url);
                    ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
                        @Override
                        public void run() {
                            notifyCacheUrl(url);
                        }
                    });
                } else {
                    downloading = true;
                    canPlay = false;
                    canSeek = true;
                    // Inside a cache callback, observers also get onStop. Otherwise only the flags
                    // change, and the URL request that saveUnfinished already issued carries on.
                    if (inCacheCallback) {
                        DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                                new DelayTaskScheduler.EventCallback<PlayerListener>() {
                                    @Override
                                    public void onEvent() {
                                        target.onStop();
                                    }
                                });
                    }
                }
            }
        }
        return true;
    }


    /**
     * 清楚缓存目录
     *
     * @param sCacheDir
     */
    private void clearCacheDir(String sCacheDir) {
        // Deletes the tree first; anything that still exists afterwards is handled below.
        FileUtils.deleteRecursively(sCacheDir);
        File cachePath = new File(sCacheDir);
        if (!cachePath.exists())
            return;
        // Directory: recurse only into entries ending in .dat.
        if (cachePath.isDirectory()) {
            File[] list = FileUtils.listFilesWithSuffixes(sCacheDir, DAT_SUFFIXES);
            for (File f : list) {
                clearCacheDir(f.getPath());
            }
        } else {
            // File: rename it to an unused random .delay name in the same folder. If nextInt gives
            // 42 the name is 42.delay. If that is taken and the next value is -7, it becomes
            // -742.delay, and so on.
            String parent = FileUtils.getParentPath(sCacheDir) + File.separator;
            String sName = random.nextInt() + DELAY_SUFFIX;
            while (FileUtils.fileExists(parent + sName)) {
                sName = random.nextInt() + sName;
            }
            File f = new File(parent + sName);
            cachePath.renameTo(f);
        }
    }

    /**
     * Stores the three settings, then notifies observers through onFullscreenChanged with the use
     * flag.
     */
    public static void setProxyInfo(final boolean bUse, final String sIp, final int nPort) {
        Logger.debug(TAG, "set proxy info useProxy=" + bUse + " ip=" + sIp + " port=" + nPort);
        agentIp = sIp;
        agentPort = nPort;
        useWoProxy = bUse;
        DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                new DelayTaskScheduler.EventCallback<PlayerListener>() {
                    @Override
                    public void onEvent() {
                        target.onFullscreenChanged(useWoProxy);
                    }
                });
    }

    /**
     * 出现正确的缓存回调
     *
     * @param type 质量q类型
     */
    protected void notifyCacheUrl(final String type) {
        // Moves the finished cache file into place. On success it saves the bean in the
        // background, also as MP4L when type is MP4. It then dispatches the flag update and
        // onTitleChanged, matching SaveLocalTask and ApplyCacheUrl. Callers pass node.quality or
        // dispatchRequest's url argument as type.
        final String localPath = cacheObj.moveFinishedFile();
        if (!TextUtils.isEmpty(localPath)) {
            DelayTaskScheduler.getInstance().schedule(new DelayTaskScheduler.DelayedTask() {
                @Override
                public void run() {
                    if ("MP4".equals(type)) {
                        CacheFactory.getDelegate().saveBean(currentBean, "MP4L");
                    }
                    CacheFactory.getDelegate().isValid(currentBean, type, localPath);
                }
            });
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            // The flags change when the observer event runs, not when
                            // notifyCacheUrl returns.
                            downloading = false;
                            canPlay = true;
                            canSeek = false;
                            target.onTitleChanged(localPath);
                        }
                    });
        } else {
            // No file was moved, so observers are asked to recheck, as on cache errors.
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            target.onBufferProgress(STATE_NET);
                        }
                    });
        }

    }

    /**
     * Counters restart whenever rid changes. countRequest(true, 5) twice gives goodCount 2;
     * countRequest(false, 6) then resets both and leaves badCount 1.
     */
    public void countRequest(Boolean isGoodRequest, long rid) {
        if (lastPosi != rid) {
            lastPosi = rid;
            goodCount = 0;
            badCount = 0;
        }
        if (isGoodRequest) {
            goodCount++;
        } else {
            badCount++;
        }
    }

    public void requestPlayUrl(final String key, final long rid, final String playUrl) {
        // Runs on a NET-priority pool thread; each path ends by dispatching one observer event.
        ThreadPool.execute(ThreadPool.ThreadPriority.NET, new Runnable() {

            @Override
            public void run() {
                String newUrl = playUrl;
                // Offline: report code 3 and stop.
                if (!NetworkStateUtil.isConnected()) {
                    DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                            new DelayTaskScheduler.EventCallback<PlayerListener>() {
                                @Override
                                public void onEvent() {
                                    target.onBufferingChanged(3);
                                }
                            });
                    return;
                }
                // Too many attempts for this rid: report code 3. saveUnfinished counts one good
                // request per call, so the 2nd call for a rid uses a redirect and the 6th gives
                // up.
                if (goodCount > 5 || badCount > 10) {
                    DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                            new DelayTaskScheduler.EventCallback<PlayerListener>() {
                                @Override
                                public void onEvent() {
                                    target.onBufferingChanged(3);
                                }
                            });
                    return;
                }
                // Repeated attempts log play_get_new_url when play_from is set. They then switch
                // to UrlBuilder's redirect URL when it is non-empty.
                if (goodCount > 1 || badCount > 7) {
                    if (App.getInstance().getParam("play_from") != null) {
                        LogHelper.sendKeyValueLog("play_get_new_url", (String) App.getInstance().getParam("play_from"), "&rid=" + rid);
                    }
                    String redirectUrl = UrlBuilder.getRedirectUrl(newUrl);
                    if (!StringUtils.isEmpty(redirectUrl)) {
                        Logger.debug(TAG, "切换新的下载地址，：" + redirectUrl);
                        newUrl = redirectUrl;
                    }
                }
                // Needs a non-empty URL and a live proxyCache.
                if (!TextUtils.isEmpty(newUrl) && proxyCache != null) {
                    Logger.debug(TAG, "4.threadRequestMVUrl, online url:" + newUrl);
                    String host = null;
                    try {
                        URL u = new URL(newUrl);
                        HttpURLConnection httpCon = (HttpURLConnection) u.openConnection();
                        // Redirects are not followed automatically, so a 301 or 302 Location
                        // header replaces the URL by hand. getResponseCode sends the request, and
                        // any exception leaves the URL unchanged.
                        httpCon.setInstanceFollowRedirects(false);
                        if (httpCon.getResponseCode() == 302 || httpCon.getResponseCode() == 301) {
                            newUrl = httpCon.getHeaderField("Location");
                            Logger.warn(TAG, "cdn url 302跳转，location:" + newUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The host is used only for the host_result event. A parse failure leaves
                        // it null, and the event is then skipped.
                        Uri cdnUri = Uri.parse(newUrl);
                        host = cdnUri.getHost();
                        Logger.warn(TAG, "local host:" + host);
                    } catch (Exception e) {
                        // 解析失败时不统计主机
                    }
                    // proxyCache is read again here because resume can clear it while this runs on
                    // the pool thread.
                    final String proxyUrl = proxyCache != null ? proxyCache.getProxyUrl(newUrl) : null;
                    final String hostName = host;
                    DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                            new DelayTaskScheduler.EventCallback<PlayerListener>() {
                                @Override
                                public void onEvent() {
                                    // An empty proxy URL means failure: code 1 and a _fail event.
                                    // Otherwise the player gets the proxy URI and a _suc event.
                                    if (TextUtils.isEmpty(proxyUrl)) {
                                        target.onBufferingChanged(1);
                                        if (hostName != null) {
                                            UmengInit.onEventWithValue("host_result", hostName + "_fail");
                                        }

                                    } else {
                                        target.onVideoUriChanged(Uri.parse(proxyUrl));
                                        if (hostName != null) {
                                            UmengInit.onEventWithValue("host_result", hostName + "_suc");
                                        }
                                    }
                                }
                            });
                } else {
                    // No URL or no proxy: report code 1.
                    DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                            new DelayTaskScheduler.EventCallback<PlayerListener>() {
                                @Override
                                public void onEvent() {
                                    target.onBufferingChanged(1);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void stop() {
        // Breaks any running cache, then sets canPlay for every state but allows seeking only for
        // LOCAL and FINISHED.
        if (cacheObj != null) {
            cacheObj.breakCache();
        }
        switch (state) {
            case STATE_LOCAL:
                canPlay = true;
                canSeek = true;
                break;
            case STATE_FINISHED:
                canPlay = true;
                canSeek = true;
                break;
            case STATE_PARTIAL:
                canPlay = true;
                canSeek = false;
                break;
            case STATE_NET:
                canPlay = true;
                canSeek = false;
                break;
        }
    }

    @Override
    public boolean startDownload(CommonBean bean, String type) {
        // Nothing is downloaded. It returns whether <mRid>-<mFileSize>.mp4 exists in the mvcache
        // folder, else the download folder; rid 12 and size 3456 give 12-3456.mp4. type only has
        // to be non-null.
        if (bean == null || type == null)
            return false;
        File file;
        String path;
        path = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + bean.mRid + "-" + bean.mFileSize + ".mp4";
        file = new File(path);
        boolean result = file.exists();
        if (!result) {
            path = DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD) + bean.mRid + "-" + bean.mFileSize + ".mp4";
            file = new File(path);
            result = file.exists();
        }
        return result;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public boolean isRunning() {
        // A running download reports false before state is checked.
        if (downloading) {
            return false;
        }
        switch (state) {
            case STATE_FINISHED:
            case STATE_LOCAL:
                return true;
        }
        // Otherwise it is true when a finished cache is known, and canPlay decides the rest.
        if (localReady) {
            return true;
        }
        return canPlay;
    }

    @Override
    public boolean canResume(CommonBean bean, String type) {
        // Only clears downloading; the result is always false.
        downloading = false;
        return false;
    }

    @Override
    public void onCacheStopped(CacheFileNode node) {
        inCacheCallback = false;
        downloading = false;
    }

    @Override
    public void onCacheLoaded(CacheFileNode node, final long total) {
        // Opens the callback window and forwards total to observers as the duration.
        inCacheCallback = true;
        DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                new DelayTaskScheduler.EventCallback<PlayerListener>() {
                    @Override
                    public void onEvent() {
                        target.onDurationChanged(total);
                    }
                });
    }

    @Override
    public void onCacheFinished(CacheFileNode node) {
        inCacheCallback = false;
        if (node == null)
            return;
        // Complete only when the cached size equals the content size. For example, 1000 of 1200
        // bytes leaves localReady false and returns here.
        localReady = node.cacheFileSize == node.urlContentSize;
        if (!localReady)
            return;
        // Only a cache the manager is waiting on goes to notifyCacheUrl. downloading is then
        // cleared, so a later finish callback does not notify again.
        if (downloading) {
            Logger.debug("CacheDown", "---endCacheFile---" + node.toString());
            notifyCacheUrl(node.quality);
            downloading = false;
        }
    }

    @Override
    public boolean isPlaying() {
        // In STATE_LOCAL, saveUnfinished sets canSeek false when the delegate reports the item
        // existing. stop and onCacheError set canSeek back to true.
        return state == STATE_LOCAL && !canSeek;
    }

    /**
     * 根据本地文件和缓存状态准备播放
     *
     * @param bean 节目
     * @param type 质量q
     */
    @Override
    public void saveUnfinished(CommonBean bean, String type) {
        if (bean == null)
            return;
        // Switching bean or type drops the download flag of the previous item.
        if (currentBean == null || currentBean.mRid != bean.mRid || currentUrl != type) {
            downloading = false;
        }
        currentBean = bean;
        currentUrl = type;
        continued = false;
        // Provisionally ready; cleared further down once no finished cache is found.
        localReady = true;
        Logger.debug(TAG, "name:" + bean.mName + ", rid:" + bean.mRid + ", filesize:" + bean.mFileSize);
        Logger.debug(TAG, "online url:" + bean.getPlayUrl());
        // Step 1: a file the delegate resolves wins. Seeking is allowed only when the delegate
        // does not report the item existing.
        cacheUri = CacheFactory.getDelegate().getFileUri(bean, type);
        if (cacheUri != null) {
            // 缓存文件可用
            state = STATE_LOCAL;
            canPlay = true;
            canSeek = !CacheFactory.getDelegate().exists(bean, type);
            Logger.debug(TAG, "1.本地已有下载文件，downCacheFileReturn:" + cacheUri.toString());
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            target.onVideoSourceChanged(cacheUri);
                        }
                    });
            return;
        }
        try {
            // Step 2 needs the cache objects. If they fail, the method returns without changing
            // state and sends no event.
            initProxyCache(false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A rid other than the one isCacheValid recorded resets the cache store. createCache
        // zeroes lastRid first, so from there any nonzero rid resets it.
        if (lastRid != bean.mRid)
            cacheObj.reset(false);
        // 是完整文件时可以进行全部操作
        final Uri finishedUri = cacheObj.getFinishedUri();
        cacheUri = finishedUri;
        if (finishedUri != null) {
            // 缓存文件可用
            state = STATE_FINISHED;
            canPlay = true;
            canSeek = true;
            Logger.debug(TAG, "2.本地有完整缓存文件，getFinishedCacheFile:" + cacheUri.toString());
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            target.onPlayVideo(finishedUri, true);
                        }
                    });
            return;
        }

        // 缓存不完整
        localReady = false;
        cacheUri = cacheObj.getUnfinishedUri();
        if (cacheUri != null) {
            state = STATE_PARTIAL;
            canPlay = true;
            canSeek = true;
            Logger.debug(TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:" + cacheUri.toString());
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            target.onPlayVideo(cacheUri, false);
                        }
                    });
            return;
        }

        // Step 4: nothing is cached. Seeking is blocked for the rid isCacheValid recorded, and any
        // other rid clears that mark.
        state = STATE_NET;
        canPlay = true;
        canSeek = true;
        if (bean.mRid == lastRid)
            canSeek = false;
        else
            lastRid = 0;
        Logger.debug(TAG, "4.没有下载文件也没有缓存，准备下载");
        // Each pass counts as a good request toward the retry thresholds in requestPlayUrl.
        countRequest(true, bean.mRid);
        requestPlayUrl(type, bean.mRid, bean.getPlayUrl());
    }


    /**
     * 缓存出错回调
     */
    @Override
    public void onCacheError(CacheFileNode currCache, Exception e) {
        inCacheCallback = false;
        // Ends the callback window. Only the first error during a download tells observers to
        // recheck. cacheError then makes dispatchRequest refuse until createCache clears it.
        if (!cacheError && downloading) {
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            target.onBufferProgress(STATE_NET);
                        }
                    });
        }
        cacheError = true;
        downloading = false;
        // Same flag rules as stop.
        switch (state) {
            case STATE_LOCAL:
                canPlay = true;
                canSeek = true;
                break;
            case STATE_FINISHED:
                canPlay = true;
                canSeek = true;
                break;
            case STATE_PARTIAL:
                canPlay = true;
                canSeek = false;
                break;
            case STATE_NET:
                canPlay = true;
                canSeek = false;
                break;
        }
    }

    /**
     * 重置状态并开始缓存请求
     *
     * @param bean
     * @param type
     */
    @Override
    public void createCache(CommonBean bean, String type) {
        // Clears the progress value and the isCacheValid mark. A pending error also resets the
        // cache store.
        progress = -1;
        lastRid = 0;
        if (cacheError && cacheObj != null) {
            cacheError = false;
            cacheObj.reset(false);
        }
        // saveUnfinished sets canPlay true in each branch that picks a state. The flags are
        // therefore set again afterwards to mark a pending download before dispatchRequest reads
        // state.
        saveUnfinished(bean, type);
        downloading = true;
        canPlay = false;
        dispatchRequest(bean, type);
    }

    @Override
    public boolean isCaching() {
        // True while a finished cache is known or a cache callback is in progress.
        return localReady || inCacheCallback;
    }

    @Override
    public void cancel() {
        String sTmpPath = DirMgr.getDirectory(DirMgr.DIR_MVCACHE);
        // Applies clearCacheDir to the whole mvcache folder.
        clearCacheDir(sTmpPath);
    }

    @Override
    public boolean isFinished() {
        // True when seeking is allowed and the current bean is not the one marked by isCacheValid.
        // With lastRid 7 and current rid 7 it is false whatever canSeek holds.
        return !(currentBean != null && currentBean.mRid == lastRid) && canSeek;
    }

    @Override
    public boolean hasCache(CommonBean bean) {
        // True when startDownload finds the bean's .mp4 in either folder.
        if (startDownload(bean, "MP4")) {
            return true;
        }
        if (startDownload(bean, "MP4L")) {
            return true;
        }
        return false;
    }

    @Override
    public void onCacheCreated(CacheFileNode currCache) {
        // Opens the callback window. Only with a download pending is progress restarted at 0 and
        // onStop sent.
        inCacheCallback = true;
        if (!downloading)
            return;
        progress = 0;
        Logger.debug("CacheDown", "---startCacheFile---" + currCache.toString());
        DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                new DelayTaskScheduler.EventCallback<PlayerListener>() {
                    @Override
                    public void onEvent() {
                        target.onStop();
                    }
                });
    }

    @Override
    public boolean isPaused() {
        // Only partial or network states can report paused, and they report the download flag.
        if (state == STATE_PARTIAL || state == STATE_NET) {
            return downloading;
        }
        return false;
    }

    @Override
    public boolean hasCompleteCache(CommonBean bean, String type) {
        // Checked in order: no seeking gives false, a running download gives true, and the
        // isCacheValid rid gives false. Otherwise dispatchRequest's result is returned.
        if (!canSeek) {
            return false;
        }
        if (downloading) {
            return true;
        }
        if (bean != null && bean.mRid == lastRid) {
            return false;
        }
        return dispatchRequest(bean, type);
    }

    /**
     * 删除超过七天的缓存文件
     */
    @Override
    public void pause() {
        // Starts a one-time background sweep of the mvcache folder that deletes files whose last
        // change is older than CACHE_EXPIRE_MS. A file 8 days old (691,200,000 ms) is deleted and
        // one 6 days old is kept. An exception ends the loop but is caught.
        if (clearScheduled)
            return;
        clearScheduled = true;
        ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
            @Override
            public void run() {
                String cacheDir = DirMgr.getDirectory(DirMgr.DIR_MVCACHE);
                File[] files = FileUtils.listFiles(cacheDir);
                if (files != null && files.length > 0) {
                    int count = 0;
                    try {
                        for (int i = files.length - 1; i >= 0; i--) {
                            File file = files[i];
                            if (System.currentTimeMillis() - file.lastModified() > CACHE_EXPIRE_MS) {
                                count++;
                                file.delete();
                            }
                        }
                        Logger.debug(TAG, "-----autoClearOldCacheFiles--count=" + count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 缓存进程回调
     */
    @Override
    public void onCacheProgress(CacheFileNode currentCache, int percents) {
        // Only changed percentages are forwarded. The observer reads progress when its event runs,
        // so it gets the newest value.
        if (progress != percents) {
            progress = percents;
            Logger.debug("CacheDown", "---downloadCacheProcess-------" + percents + "--------------------");
            DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                    new DelayTaskScheduler.EventCallback<PlayerListener>() {
                        @Override
                        public void onEvent() {
                            target.onPositionChanged(progress);
                        }
                    });
        }
    }

    @Override
    public void resume() {
        // Drops the cache store and proxy so the next initProxyCache builds new ones, then clears
        // the flags. state, cacheError and the counters are left unchanged.
        if (cacheObj != null) {
            cacheObj.detach();
            cacheObj = null;
        }
        if (proxyCache != null) {
            proxyCache.release();
            proxyCache = null;
        }
        downloading = false;
        canPlay = false;
        canSeek = false;
        localReady = false;
        lastRid = 0;
        currentBean = null;
        cacheUri = null;
    }

    @Override
    public boolean appendCache(CommonBean bean, String type, long posi) {
        // Only a partial cache can be resumed, once until saveUnfinished resets continued. A
        // repeat call returns true without acting.
        if (state != STATE_PARTIAL)
            return false;
        if (continued) {
            return true;
        }
        Logger.debug(TAG, "3.continueRequestMVPlayUrl-------------posi:" + posi);
        continued = true;
        localReady = false;
        currentBean = bean;
        currentUrl = type;
        try {
            // Resume mode prepares the proxy without starting it. The state then moves to
            // STATE_NET and the URL is requested again.
            initProxyCache(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        canPlay = true;
        canSeek = true;
        state = STATE_NET;
        if (bean.mRid == lastRid)
            canSeek = false;
        else
            lastRid = 0;

        // Counts a bad request toward requestPlayUrl's thresholds: a redirect above 7, giving up
        // above 10.
        countRequest(false, bean.mRid);
        requestPlayUrl(type, bean.mRid, bean.getPlayUrl());

        return true;
    }

    @Override
    public boolean isCacheValid(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        // Marks this rid. If it is the current bean, seeking stops and the running cache is broken
        // off. The result is always true for a non-null bean.
        lastRid = bean.mRid;
        if (currentBean != null && currentBean.mRid == lastRid) {
            canSeek = false;
            if (cacheObj != null)
                cacheObj.breakCache();
        }
        return true;
    }

    @Override
    public String getCachePath(CommonBean bean, String type) {
        String path = null;
        // Only the mvcache .mp4 is checked; type must be non-empty but does not change the path.
        if (bean != null && !TextUtils.isEmpty(type)) {
            File file;
            path = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + bean.mRid + "-" + bean.mFileSize + ".mp4";
            file = new File(path);
            if (file.exists()) {
                return path;
            }
        }
        return null;
    }

    @Override
    public void saveCache(CommonBean bean, String type) {
        if (bean != null && type != null) {
            String path = null;
            // Deletes the file belonging to the current state: the download-folder .mp4 for LOCAL,
            // the mvcache .mp4 for FINISHED, the mvcache .cat for PARTIAL. STATE_NET deletes
            // nothing.
            switch (state) {
                case STATE_LOCAL:
                    path = DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD) + bean.mRid + "-" + bean.mFileSize + ".mp4";
                    break;
                case STATE_FINISHED:
                    path = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + bean.mRid + "-" + bean.mFileSize + ".mp4";
                    break;
                case STATE_PARTIAL:
                    path = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + bean.mRid + "-" + bean.mFileSize + ".cat";
                    break;
            }
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    Logger.debug(TAG, "--checkCacheFileIsValid-deleted--bad--file---" + path);
                    file.delete();
                }
            }
        }
    }

}
