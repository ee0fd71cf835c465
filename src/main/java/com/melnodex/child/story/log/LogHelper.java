/*
 * Sends analytics and feedback to remote endpoints as fire-and-forget HTTP requests. Each send
 * method builds a URL query, or a form body for feedback, and hands it to HttpSender or UrlOpener
 * on a newly started thread, so callers never wait on the network and get no result back. Most
 * URLs end with the shared parameters from appendCommonParams, whose values come from two
 * AppConfig classes. The download and play-v2 logs are rate-limited per resource id through
 * ClickThrottle before any thread starts.
 */
package com.melnodex.child.story.log;

import android.os.Build;

import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.net.http.HttpSender;
import com.melnodex.child.story.net.http.UrlOpener;
import com.melnodex.child.story.popup.ClickThrottle;
import com.melnodex.child.story.util.AppConfig;

import base.common.app.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LogHelper {
    public static void noOp(int a, long b) {

    }

    /**
     * The host comes from the system property story.loghost, with a fallback; the URL ends with a
     * question mark so a query can follow directly.
     */
    private static final String LOG_URL = System.getProperty("story.loghost", "http://log.example") + "/log.php?";
    private static final String NET_REQUEST_TAG = "Net_Request";

    /**
     * Every piece starts with an ampersand, so the builder must already hold a query after the
     * question mark; for example, ...?type=logplay&rid=5 continues with &ver=... Version and
     * device id come from the package-level AppConfig, while sex and grade come from the util one
     * and are joined as sex_grade.
     */
    private static void appendCommonParams(StringBuilder builder) {
        builder.append("&ver=");
        builder.append(com.melnodex.child.story.AppConfig.VERSION_CODE);
        builder.append("&grade=");
        builder.append(AppConfig.global_sex);
        builder.append("_");
        builder.append(AppConfig.global_grade);
        builder.append("&did=");
        builder.append(com.melnodex.child.story.AppConfig.ANDROID_ID);
        builder.append("&pro=doudou");
        builder.append("&protect=1");
    }

    /**
     * Returns the URL-encoded Build.MODEL, or unknown_device if UTF-8 is reported as unsupported.
     */
    public static String getDeviceModel() {
        String from;
        from = Build.MODEL;
        try {
            from = URLEncoder.encode(from, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            from = "unknown_device";
        }
        return from;
    }

    /**
     * Only value is URL-encoded. param is appended verbatim right after it, so the caller supplies
     * it already in query form, and key is sent with the babyStory_ar: prefix.
     */
    public static void sendKeyValueLog(final String key, final String value, final String param) {
        Logger.info("play_log", "send log, key:" + key + ", value:" + value + ", param:" + param);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                String encodedParam = "";
                try {
                    encodedParam = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.append("type=keyvalue");
                builder.append("&key=");
                builder.append("babyStory_ar:" + key);
                builder.append("&param=");
                builder.append(encodedParam);
                builder.append(param);
                appendCommonParams(builder);

                String logUrl = LOG_URL + builder.toString();
                Logger.info("play_log", "send log, url:" + logUrl);
                HttpSender.send(logUrl);
            }
        }).start();
    }

    public static void sendDownloadLog(final int rid, final int pid) {
        // Proceeds only when ClickThrottle accepts the key logdownload plus rid with a 5000 ms
        // interval, so each resource id is throttled on its own.
        if (!ClickThrottle.checkClickWithInterval("logdownload" + rid, 5000L)) {
            return;
        }
        Logger.debug("devuser", "send logDownload::" + rid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(UrlBuilder.BASE_HOST);
                builder.append("/baby/bblog.php?type=logdload&rid=");
                builder.append(rid);
                if (pid > 0) {
                    builder.append("&pid=");
                    builder.append(pid);
                }
                appendCommonParams(builder);
                Logger.debug("devuser", "send log, url:" + builder);
                HttpSender.send(builder.toString());
            }
        }).start();
    }

    /**
     * Sends actType as 1 or 0 for act, and appends actField unencoded as the from value. Unlike
     * the download log, this call has no throttling.
     */
    public static void sendFavoriteLog(final int rid, final int pid, final boolean act, final String actField) {

        Logger.debug("devuser", "send fav log::" + rid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(UrlBuilder.BASE_HOST);
                builder.append("/baby/bb.php?type=favorite&rid=");
                builder.append(rid);
                builder.append("&pid=");
                builder.append(pid);
                builder.append("&actType=");
                builder.append(act ? 1 : 0);
                builder.append("&from=");
                builder.append(actField);

                appendCommonParams(builder);
				Logger.debug("devuser", builder.toString());
                HttpSender.send(builder.toString());
            }
        }).start();
    }

    /**
     * Builds its URL by plain concatenation, without appendCommonParams or any encoding, so cmd
     * and param are sent as given; grade is the only shared value added.
     */
    public static void sendManagerLog(final int rid, final String cmd, final String param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = System.getProperty("story.loghost", "http://web.example") + "//ringweb/bbweb_dev.php?type=manager&rid=" + rid + "&cmd=" + cmd
                        + "&param=" + param + "&grade=" + AppConfig.global_sex + "_" + AppConfig.global_grade;

                HttpSender.send(url);
            }
        }).start();
    }

    public static void sendPlayLog(int rid, int pid, int rootId, int method, String from) {
        sendPlayLogWithSource(rid, pid, rootId, method, from, SourceType.Melnodex);
    }

    /**
     * Sends srctype as the source type's code, while rid, pid, rootId, method and from go into the
     * query unencoded.
     */
    public static void sendPlayLogWithSource(final int rid, final int pid, final int rootId, final int method, final String from, final SourceType type) {
		Logger.debug("devuser1", "send play log::" + rid + " roootId: " + rootId + " from: " + from);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(UrlBuilder.BASE_HOST);
                builder.append("/baby/bb.php?type=playlog&rid=");
                builder.append(rid);
                builder.append("&pid=");
                builder.append(pid);
                builder.append("&rootid=");
                builder.append(rootId);
                builder.append("&method=");
                builder.append(method);
                builder.append("&from=");
                builder.append(from);
                builder.append("&srctype=");
                // A null source type is sent as "melnodex".
                builder.append(type == null ? "melnodex" : type.getCode());
                appendCommonParams(builder);
				Logger.debug("devuser1", builder.toString());
                HttpSender.send(builder.toString());
            }
        }).start();

    }

    public static void sendPlayLogV2(final int rid) {
        // Proceeds only when ClickThrottle accepts logplay plus rid with a 30000 ms interval;
        // accepted calls send just rid and the shared parameters.
        if (!ClickThrottle.checkClickWithInterval("logplay" + rid, 30000L)) {
            return;
        }
        Logger.debug("devuser", "send play logv2::" + rid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(UrlBuilder.BASE_HOST);
                builder.append("/baby/bblog.php?type=logplay&rid=");
                builder.append(rid);

                appendCommonParams(builder);

                HttpSender.send(builder.toString());
            }
        }).start();
    }

    /**
     * info is appended without encoding, so reserved characters in it reach the URL unchanged; the
     * device model is encoded through getDeviceModel.
     */
    public static void sendCacheErrorLog(final String info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder url = new StringBuilder();
                url.append(LOG_URL);
                url.append("type=keyvalue&key=ddstory_cache_error");

                url.append("&param=");
                url.append(info);
                url.append("&from=");
                url.append(getDeviceModel());
                appendCommonParams(url);

                HttpSender.send(url.toString());
            }
        }).start();
    }

    /**
     * Posts the form fields pl, ver, uid, act and data to the feedback endpoint through UrlOpener
     * rather than as a GET query. The field list is logged under the Net_Request tag before
     * sending.
     */
    public static void sendFeedbackLog(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List params = new ArrayList<>();
                params.add(new BasicNameValuePair("pl", "ar"));
                params.add(new BasicNameValuePair("ver", com.melnodex.child.story.AppConfig.VERSION_CODE));
                params.add(new BasicNameValuePair("uid", com.melnodex.child.story.AppConfig.ANDROID_ID));
                params.add(new BasicNameValuePair("act", "fb"));
                params.add(new BasicNameValuePair("data", content));
                Logger.info(NET_REQUEST_TAG, params.toString());
                UrlOpener opener = new UrlOpener();
                opener.post(System.getProperty("story.loghost", "http://feedback.example") + "/logs/log.php", params);
            }
        }).start();

    }
}
