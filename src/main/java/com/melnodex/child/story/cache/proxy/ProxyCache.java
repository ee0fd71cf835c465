package com.melnodex.child.story.cache.proxy;

import android.net.Uri;
import android.util.Log;

import com.melnodex.child.story.cache.file.CacheFileStore;
import com.melnodex.child.story.data.CommonBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP proxy for the MV player: the player asks http://127.0.0.1:port/..., the proxy fetches
 * the remote url (passing the Range on), streams it back and writes every chunk into the cache
 * store, which turns the partial ".cat" file into the finished ".mp4" once all bytes are there.
 */
public class ProxyCache {
    private static final String TAG = "HttpGetProxy";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final CacheFileStore store;
    private volatile CommonBean bean;
    private volatile boolean continued;
    private volatile String remoteUrl;
    private ServerSocket serverSocket;

    public ProxyCache(CacheFileStore store) {
        this.store = store;
    }

    /**
     * Sets the bean the next requests cache for; continued means an existing partial file is
     * appended to instead of written anew.
     */
    public void prepare(CommonBean bean, boolean continued) {
        this.bean = bean;
        this.continued = continued;
    }

    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Log.w(TAG, "proxy start failed: " + e);
            serverSocket = null;
            return;
        }
        final ServerSocket server = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "mv-proxy-client").start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }, "mv-proxy");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * The local url the player opens for the remote one; null when the proxy is not running.
     */
    public String getProxyUrl(String url) {
        ServerSocket server = serverSocket;
        if (server == null || url == null) {
            return null;
        }
        remoteUrl = url;
        String path = Uri.parse(url).getLastPathSegment();
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + (path == null ? "mv" : Uri.encode(path));
    }

    public synchronized void release() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
            serverSocket = null;
        }
    }

    private void serve(Socket client) {
        final CommonBean target = bean;
        final String url = remoteUrl;
        HttpURLConnection con = null;
        long pos = 0;
        boolean complete = false;
        try {
            InputStream in = client.getInputStream();
            String range = null;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            long begin = 0;
            if (range != null) {
                Matcher m = RANGE.matcher(range);
                if (m.find()) {
                    begin = Long.parseLong(m.group(1));
                }
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            if (range != null) {
                con.setRequestProperty("Range", range);
            }
            int code = con.getResponseCode();
            long length = con.getContentLength();
            long total = begin + length;
            String contentRange = con.getHeaderField("Content-Range");
            if (code == 206 && contentRange != null && contentRange.lastIndexOf('/') > 0) {
                try {
                    total = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
                } catch (NumberFormatException e) {
                    // keep begin + length
                }
            }
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder();
            head.append(code == 206 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 " + code + " OK\r\n");
            head.append("Content-Type: ").append(con.getContentType() == null ? "video/mp4" : con.getContentType()).append("\r\n");
            if (length >= 0) {
                head.append("Content-Length: ").append(length).append("\r\n");
            }
            if (code == 206) {
                head.append("Content-Range: ").append(contentRange).append("\r\n");
            }
            head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            if (code >= 300) {
                out.flush();
                return;
            }
            InputStream body = con.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            pos = begin;
            boolean first = true;
            if (continued && target != null) {
                store.loadUnfinishedFile(target, (int) begin, total);
                first = false;
            }
            int n;
            while ((n = body.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (target != null) {
                    if (first) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        store.createCacheFile(target, chunk, total, pos);
                        first = false;
                    } else {
                        store.appendToFile(target, buffer, n, pos);
                    }
                }
                pos += n;
            }
            out.flush();
            complete = pos >= total;
        } catch (IOException e) {
            Log.w(TAG, "proxy request broken at " + pos + ": " + e);
        } finally {
            if (target != null) {
                if (complete) {
                    store.saveFinishFile(target);
                } else {
                    store.saveUnfinishFile(target);
                }
            }
            if (con != null) {
                con.disconnect();
            }
            try {
                client.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }
}
