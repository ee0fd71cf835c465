/*
 * Background thread that downloads a URL into a local file, resuming from the file's current
 * length with an HTTP Range header. The constructor takes the existing length as the start offset;
 * start2 starts the thread at most once, and run copies the body in 1 KB chunks until the target
 * size, end of stream or cancel. cancel only sets a flag checked between reads, so a blocked read
 * completes first. The getters expose the byte count and status flags while it runs.
 */
package com.melnodex.child.story.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

    private String url;
    private String path;
    private long downloaded;
    /**
     * Expected total byte count; the copy loop stops once downloaded reaches it.
     */
    private int targetSize;

    /**
     * Guards start2 so Thread.start is never called twice, which would throw.
     */
    private boolean started;
    private boolean running;
    // set when the download ended with an error
    private boolean finished;
    private boolean stopped;

    public DownloadThread(String mUrl, String mPath, int mFullSize) {
        url = mUrl;
        path = mPath;
        File file = new File(path);
        if (file.exists()) {
            downloaded = file.length();
        } else {
            downloaded = 0;
        }
        targetSize = mFullSize;
        stopped = false;
        running = false;
        started = false;
        finished = false;
    }

    @Override
    public void run() {
        running = true;
        download();
    }

    private void download() {

        // Skips the request when the file already holds targetSize bytes.
        if (isComplete()) {
            return;
        }
        if (stopped)
            return;

        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // 以get方式连接
            conn.setRequestMethod("GET");
            // 允许重定向请求
            conn.setInstanceFollowRedirects(true);
            if (downloaded > 0) {
                // Requests only the bytes after those on disk, e.g. a 4096-byte file sends
                // "bytes=4096-".
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }

            in = conn.getInputStream();
            // A server that ignores Range replies with the full body instead of 206, so the offset
            // resets and the file is overwritten rather than appended.
            if (downloaded > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloaded = 0;
            }

            if (downloaded == 0) {
                out = new FileOutputStream(path);
            } else {
                out = new FileOutputStream(path, true);
            }
            byte[] buf = new byte[1024];
            int len;
            if (stopped)
                return;

            // The size check runs before each read, so the last chunk can push downloaded past
            // targetSize by less than one buffer.
            while (!stopped && downloaded < targetSize && (len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                downloaded += len;
            }
        } catch (Exception e) {
            finished = true;
        } finally {

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            running = false;
            File file = new File(path);
            // Removes an empty file left when the request failed or was cancelled before any data
            // arrived.
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
        }
    }

    public long getDownloaded() {
        return downloaded;
    }

    public boolean isComplete() {
        // Zero bytes never count as complete, so download always makes a request when nothing is
        // on disk; e.g. 5000 of 5000 bytes is complete.
        return (downloaded != 0 && downloaded >= targetSize);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public void start2() {
        if (!started) {
            start();
            started = true;
        }
    }

    public void cancel() {
        stopped = true;
    }

}
