/*
 * Downloads one audio file over HTTP into a local cache file and resumes from the bytes the file
 * already holds. Progress goes to a Handler as messages carrying a size and the rid. The
 * constructor takes the cached length from any existing file. doDownload does the blocking
 * transfer, and downloadAsync runs it on a new thread, retrying once after refreshUrl if the
 * network is up. stopDownload clears the flag that the copy loop checks on each pass, and with
 * markDownloaded set a finished file sets the bean's mDownload to 1.
 */
package com.melnodex.child.story.media;

import android.os.Handler;

import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.PlayConfig;

import base.common.app.log.Logger;
import base.core.lib.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayDownloader {

    private static final String LOG_TAG = "PlayDownloader";
    private final String filePath;
    /**
     * Resume offset, taken from the file's length at construction; reset to 0 when the server
     * ignores the Range request.
     */
    private long cachedLength;
    private boolean downloading;
    private Handler handler;
    private int rid;
    /**
     * Expected size from the bean; doDownload may replace it with the server's content length.
     */
    private long totalSize;
    private CommonBean bean;
    /**
     * Bytes of valid data in the file, used to truncate it after success or failure.
     */
    private long writePosition = 0;
    private boolean markDownloaded = false;
    private String url;

    public PlayDownloader(String path, Handler handler, CommonBean playBean, boolean markDownloaded) {
        Logger.debug(LOG_TAG, "PlayDownloader()");
        url = playBean.getPlayUrl();
        filePath = path;
        totalSize = playBean.mFileSize;
        this.handler = handler;
        rid = playBean.mRid;
        bean = playBean;
        this.markDownloaded = markDownloaded;
        // If no file exists, cachedLength stays 0 and the download starts from the beginning.
        File file = new File(filePath);
        if (file.exists()) {
            cachedLength = file.length();
        }
    }

    /**
     * 重新获取url
     */

    public boolean refreshUrl() {
        if (!StringUtils.isEmpty(url)) {
            if (null != bean)
                LogHelper.sendKeyValueLog("down_get_new_url", "download", "&rid=" + bean.mRid);
            // Swaps in the redirect URL from UrlBuilder; the result reports whether a non-empty
            // URL remains.
            url = UrlBuilder.getRedirectUrl(url);
        }
        return !StringUtils.isEmpty(url);
    }

    /**
     * 启动线程下载
     */
    public void downloadAsync() {
        new Thread() {
            @Override
            public void run() {
                // Retries only once, and only if the first try failed while connected and
                // refreshUrl yields a URL; the retry's result is ignored.
                if (!doDownload()) {
                    if (NetworkStateUtil.isConnected()) {
                        if (refreshUrl()) {//重新刷新Url
                            doDownload();
                        }
                    }
                }
            }
        }.start();
    }

    // 消息：134217729 总大小，134217730 已下载大小，134217731 下载异常
    public boolean doDownload() {
        downloading = true;
        RandomAccessFile raf = null;
        try {
            Logger.debug(LOG_TAG, "doDownload()");
            writePosition = cachedLength;

            // A cache that already holds totalSize bytes reports both sizes and returns true
            // without opening a connection. With both values 0 the method goes on to download.
            if (totalSize == cachedLength) {
                if (cachedLength > 0) {
                    Logger.debug(
                            LOG_TAG, "\u8be5\u6b4c\u66f2\u5df2\u7ecf\u4e0b\u5b8c\u5566:" + totalSize);
                    downloading = false;
                    handler.sendMessage(handler.obtainMessage(134217729, (int) totalSize, rid));
                    handler.sendMessage(handler.obtainMessage(134217730, (int) cachedLength, rid));
                    if (markDownloaded) {
                        bean.mDownload = 1;
                    }
                    return true;
                }
            }

            // A partial cache is reported before connecting, so progress shows before the network
            // answers.
            if (cachedLength > 0) {
                handler.sendMessage(handler.obtainMessage(134217729, (int) totalSize, rid));
                handler.sendMessage(handler.obtainMessage(134217730, (int) cachedLength, rid));
            }
            if (!NetworkStateUtil.isConnected()) {
                return false;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");

            if (cachedLength > 0) {// cachedLength是缓存的数据
                // Asks only for the missing tail, e.g. cachedLength 500000 sends "bytes=500000-".
                conn.setRequestProperty("Range", "bytes=" + cachedLength + "-");
            }
            int responseCode = conn.getResponseCode();
            // A 200 reply to a Range request carries the whole body, so writing restarts at offset
            // 0.
            if (cachedLength > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                // 服务器返回了完整内容，从头写入
                cachedLength = 0;
            }
            int length = conn.getContentLength();// length是剩余的字节数

            // Adds the remaining length to the cached bytes, e.g. 500000 + 1500000 = 2000000. A
            // length of -1 means unknown and keeps totalSize.
            long lengthTotal = -1 == length ? -1 : (int) (cachedLength + length);
            if (lengthTotal != totalSize && -1 != lengthTotal) {
                // 没有总文件大小时使用服务器返回的值
                if (0 == totalSize) {
                    totalSize = (int) lengthTotal;
                } else {
                    if (lengthTotal > 32000) {// 大于32K以上才采用
                        totalSize = lengthTotal;
                    }
                }
            }
            handler.sendMessage(handler.obtainMessage(134217729, (int) totalSize, rid));
            handler.sendMessage(handler.obtainMessage(134217730, (int) cachedLength, rid));

            // The file counts as complete when the cache already holds the total.
            if (totalSize == cachedLength && cachedLength > 0) {
                conn.disconnect();
                downloading = false;
                if (markDownloaded)
                    bean.mDownload = 1;
                return true;
            }
            // In "rwd" mode every write to the file's content reaches the storage device before
            // write returns.
            raf = new RandomAccessFile(new File(filePath), "rwd");

            if (cachedLength > 0)
                raf.seek(cachedLength);// 只下载cachedLength之后的音频
            else
                raf.seek(0);
            writePosition = cachedLength;
            InputStream is = conn.getInputStream();
            int len = 0;
            byte[] buffer = new byte[PlayConfig.PLAY_BUFFER_LEN];
            // Reads are collected into the buffer until it is full, so progress messages come in
            // steps of PLAY_BUFFER_LEN. The loop ends on end of stream or stopDownload.
            while (downloading && cachedLength < totalSize) {
                int read = is.read(buffer, len, PlayConfig.PLAY_BUFFER_LEN - len);
                if (read != -1) {
                    len += read;
                    if (len >= PlayConfig.PLAY_BUFFER_LEN) {
                        // If the cache file was deleted, this reports "cacheFileRemoved" and
                        // clears the flag, so the continue ends the loop.
                        if (!new File(filePath).exists()) {
                            handler.sendMessage(handler.obtainMessage(134217731, 0, rid, "cacheFileRemoved"));
                            downloading = false;
                            continue;
                        }
                        raf.write(buffer, 0, len);
                        writePosition += len;
                        len = 0;
                        handler.sendMessage(handler.obtainMessage(134217730, (int) writePosition, rid));
                    }
                } else {
                    downloading = false;
                }
            }
            // Writes the last partial buffer that the loop left unflushed.
            if (len != 0) {
                if (!new File(filePath).exists()) {
                    handler.sendMessage(handler.obtainMessage(134217731, 0, rid, "cacheFileRemoved"));
                } else {
                    raf.write(buffer, 0, len);
                    writePosition += len;
                }
            }
            Logger.debug(LOG_TAG, "\u505c\u6b62\u4e0b\u8f7d");
            is.close();
            // Truncating to writePosition cuts off leftover bytes from an older, longer file after
            // a restart at offset 0.
            raf.setLength(writePosition);
            raf.close();
            conn.disconnect();
            // The bean is marked downloaded only when the bytes written match the expected total.
            if (markDownloaded && writePosition == totalSize) {
                bean.mDownload = 1;
            }
            handler.sendMessage(handler.obtainMessage(134217730, (int) writePosition, rid));

            return true;
        } catch (Exception e) {
            if (null != raf) {
                try {
                    // The file is cut to the bytes actually written, so a new downloader will
                    // resume from that length.
                    raf.setLength(writePosition);
                    raf.close();
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }

            handler.sendMessage(handler.obtainMessage(134217731, 0, rid, e));
            e.printStackTrace();
            return false;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void stopDownload() {
        // Takes effect at the loop's next check; a read already in progress is not interrupted.
        downloading = false;
    }

}
