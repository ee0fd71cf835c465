package com.melnodex.child.story.cache.proxy;

import android.net.Uri;
import android.util.Log;

import com.melnodex.child.story.cache.file.CacheFileStore;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.HttpConstants;
import com.melnodex.child.story.download.HttpParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Local HTTP proxy for the MV player: the player asks http://127.0.0.1:port/ with the remote url's
 * path, HttpParser turns the request into the origin's (host, port, a Range from 0 when none was
 * asked) and reads the origin's answer head; the proxy streams the answer back and writes every
 * chunk into the cache store, which turns the partial ".cat" file into the finished ".mp4" once
 * all bytes are there.
 */
public class ProxyCache {
    private static final String TAG = "HttpGetProxy";

    private final CacheFileStore store;
    /**
     * Written by prepare and getProxyUrl on the caller's thread and read by every client thread,
     * hence volatile.
     */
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
            // Port 0 lets the system pick a free port. The backlog is 8.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HttpConstants.LOCAL_IP_ADDRESS));
        } catch (IOException e) {
            Log.w(TAG, "proxy start failed: " + e);
            serverSocket = null;
            return;
        }
        final ServerSocket server = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // release() closes the socket, which makes accept throw and ends this loop.
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        // Each connection gets its own thread, so the player's requests run in
                        // parallel, and all of them cache into the same bean.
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
        // A daemon thread, so the accept loop does not keep the process alive.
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
        // serve() reads remoteUrl when a connection arrives, so calling this for another url sends
        // later connections to that origin.
        remoteUrl = url;
        return Uri.parse(url).buildUpon()
                .encodedAuthority(HttpConstants.LOCAL_IP_ADDRESS + ":" + server.getLocalPort()).build().toString();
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
        // The fields are read once, so a prepare() during this request does not switch the cache
        // target.
        final CommonBean target = bean;
        final Uri origin = Uri.parse(remoteUrl);
        final int originPort = origin.getPort();
        Socket con = null;
        long pos = 0;
        boolean complete = false;
        try {
            // The player asked this proxy (its host and port); the request goes on to the origin's.
            HttpParser parser = new HttpParser(origin.getHost(), originPort,
                    HttpConstants.LOCAL_IP_ADDRESS, client.getLocalPort());
            InputStream in = client.getInputStream();
            byte[] buffer = new byte[4 * 1024];
            byte[] request = null;
            int n;
            // Read until HttpParser has a whole request. If the player closes first, return
            // without contacting the origin.
            while (request == null && (n = in.read(buffer)) > 0) {
                request = parser.extractRequest(buffer, n);
            }
            if (request == null) {
                return;
            }
            HttpConstants.RangeRequest get = parser.parseRequest(request);
            // A url without a port gives -1, so the default HTTP port is used.
            con = new Socket(origin.getHost(), originPort == -1 ? HttpConstants.HTTP_PORT : originPort);
            con.getOutputStream().write(get.url.getBytes());
            InputStream body = con.getInputStream();
            HttpConstants.StreamChunk chunk = null;
            while (chunk == null && (n = body.read(buffer)) > 0) {
                chunk = parser.parseResponse(buffer, n);
            }
            if (chunk == null) {
                return;
            }
            OutputStream out = client.getOutputStream();
            out.write(chunk.data);
            // HEAD answers and statuses of 300 and above only pass the head through. No body is
            // cached, but the finally block still saves the file as unfinished.
            if (get.isHead || chunk.statusCode >= 300) {
                out.flush();
                return;
            }
            long total = chunk.size;
            // For 206 the copy stops after byte chunk.duration: duration 1023 gives end 1024.
            // Otherwise it runs to the total size.
            long end = chunk.statusCode == 206 ? chunk.duration + 1 : total;
            pos = chunk.position;
            boolean first = true;
            if (continued && target != null) {
                store.loadUnfinishedFile(target, (int) pos, total);
                first = false;
            }
            // The body bytes that came with the head first, then the rest of the answer.
            byte[] data = chunk.extra == null ? new byte[0] : chunk.extra;
            n = data.length;
            do {
                if (n > 0) {
                    out.write(data, 0, n);
                    if (target != null) {
                        // The first write creates the cache file at pos. It gets an array of
                        // exactly n bytes because data may be the larger reused buffer.
                        if (first) {
                            byte[] part = new byte[n];
                            System.arraycopy(data, 0, part, 0, n);
                            store.createCacheFile(target, part, total, pos);
                            first = false;
                        } else {
                            store.appendToFile(target, data, n, pos);
                        }
                    }
                    pos += n;
                }
                // After the body bytes that came with the head, every pass reads into buffer. A
                // read of -1 ends the loop.
                data = buffer;
            } while (pos < end && (n = body.read(buffer)) >= 0);
            out.flush();
            // Complete only when pos reaches the total size, so a range that ends earlier is saved
            // as unfinished.
            complete = pos >= total;
        } catch (IOException e) {
            Log.w(TAG, "proxy request broken at " + pos + ": " + e);
        } finally {
            // Runs on every exit, including the early returns and broken connections, so the
            // target's file is always saved as finished or unfinished.
            if (target != null) {
                if (complete) {
                    store.saveFinishFile(target);
                } else {
                    store.saveUnfinishFile(target);
                }
            }
            try {
                if (con != null) {
                    con.close();
                }
                client.close();
            } catch (IOException e) {
                // closed
            }
        }
    }
}
