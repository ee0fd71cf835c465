/*
 * Writes one media item's download to disk in chunks and tracks its state. setTarget picks the
 * current bean and derives the cache key. createCacheFile or loadUnfinishedFile then opens a .cat
 * file, and appendToFile writes chunks at given offsets. saveUnfinishFile closes the file so it
 * can be resumed later, while saveFinishFile renames it to .mp4. Write and save calls act only
 * when their bean is the same object as currentBean, and the failed, writing and userBreak flags
 * decide which calls still act until reset clears them. Every stage reports to the CacheListener
 * through one shared nodeInfo object.
 */
package com.melnodex.child.story.cache.file;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.util.FileUtils;

import base.common.app.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 *
 * 类描述：缓存文件操作和记录管理类
 *
 */
public class FileCache implements CacheFileStore {

    /**
     * Copies the finished .mp4 into the download directory under the same key. The cache copy is
     * deleted only after the copy succeeds. Returns the new absolute path, or null when no
     * finished file exists or the copy fails.
     */
    @Override
    public String moveFinishedFile() {
        File ofile = new File(cacheDir + cacheKey + ".mp4");
        if (ofile.exists()) {
            File newFile = new File(DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD) + cacheKey + ".mp4");
            if (FileUtils.copyFile(ofile, newFile)) {
                ofile.delete();
                return newFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Write and save calls compare their bean argument to this field by reference, so an equal but
     * distinct object is ignored.
     */
    CommonBean currentBean = null;
    String quality = "MP4";
    /**
     * Derived in setTarget, e.g. "42-1048576". File paths are cacheDir + cacheKey + extension,
     * joined with no separator added.
     */
    String cacheKey = null;

    String cacheDir = null;
    File cacheFile = null;
    RandomAccessFile randomAccessFile = null;
    /**
     * Open while a partial file is being written. createCacheFile or loadUnfinishedFile sets it,
     * and the save methods close and clear it.
     */
    FileChannel fileChannel = null;

    /**
     * Created lazily and reused for every callback, so listeners receive the same instance,
     * updated in place.
     */
    CacheFileNode nodeInfo = null;

    /**
     * Set by an I/O error. While it is set, appends and both save methods do nothing, until reset
     * clears it.
     */
    boolean failed = false;
    /**
     * Both save methods act only while this is true, and both clear it.
     */
    private boolean writing = false;
    /**
     * Set by breakCache. It makes createCacheFile, loadUnfinishedFile and appendToFile return at
     * once until reset.
     */
    private boolean userBreak;
    CacheListener listener;

    public FileCache(CacheListener listener) {
        userBreak = false;
        this.listener = listener;
        // Partial and finished files for every target are placed directly under this directory.
        cacheDir = DirMgr.getDirectory(DirMgr.DIR_MVCACHE);
    }

    /**
     * 功能描述：构造缓存文件的Key（构造缓存语音结点的关键参数），通过rid和语音大小构造
     */
    private String buildCacheKey(CommonBean cb, String quality) {
        // Built from mRid and mFileSize, e.g. mRid 42 and size 1048576 give "42-1048576".
        return cb.mRid + "-" + cb.mFileSize;
    }

    @Override
    public void breakCache(){
        // The listener hears of the stop before any file is closed. nodeInfo can still be null
        // here if no file was ever opened.
        userBreak = true;
        if (listener != null) {
            listener.onCacheStopped(nodeInfo);
        }
        // Closes the partial file only when a write has actually begun; saveUnfinishFile closes
        // only while writing is still set.
        if (writing) {
            saveUnfinishFile(currentBean);
            writing = false;
        }
    }

    /**
     * 功能描述：重置缓存信息
     */
    @Override
    public void reset(boolean setNull) {
        // Only references are dropped here. Closing the channel and file is done by the save
        // methods. The flags are cleared in both cases, so a new run can start.
        if (setNull) {
            currentBean = null;
            randomAccessFile = null;
            cacheFile = null;
        }
        writing = false;
        userBreak = false;
        failed = false;
    }

    /**
     * 功能描述：查找缓存语音(audio)是否存在文件系统中，cacheKey+".mp4"表示已缓存完成的语音
     *
     * @return 如果完整返回到Uri
     */
    @Override
    public Uri getFinishedUri() {
        // 查找cache路径中是否存在文件
        if (cacheKey != null) {
            // A finished file of 1024 bytes or less is treated as unusable: it is deleted and null
            // is returned.
            File audioFile = new File(cacheDir + cacheKey + EXT_FINISH);
            if (audioFile.exists()) {
                if (audioFile.length() > 1024) {
                    return Uri.fromFile(audioFile);
                }
                audioFile.delete();
            }
        }
        return null;
    }


    @Override
    public synchronized void appendToFile(CommonBean mvIn, byte[] buffer, int size, long beginPos) {
        // The checks run in order: user stop, then an earlier failure or a bean that is not
        // current, then no open file.
        if (userBreak) {
            Logger.log("HttpGetProxy","appendCacheToFile-failed->but userBreakCacheFile is true");
            return;
        }
        if (failed || mvIn==null || mvIn != currentBean) {
            return;
        }
        if (cacheKey == null || randomAccessFile == null) {
            return;
        }
        try {
            // Set before the offset check, so even a skipped chunk leaves writing true and lets a
            // later save close the file.
            writing = true;
            // Writing past the current end would leave a gap, so the chunk is dropped. E.g.
            // beginPos 2048 on a 1024-byte file is skipped, while beginPos 1024 appends.
            if (beginPos > cacheFile.length()) {
                Logger.log("HttpGetProxy","appendCacheToFile-failed->beginpos:" + beginPos + ",filelength:" + cacheFile.length());
                return;
            }
            fileChannel.position(beginPos);
            // Only the first size bytes are valid. A partly filled buffer is copied into an
            // exact-size array so that no leftover bytes reach the file.
            if (buffer.length == size) {
                fileChannel.write(ByteBuffer.wrap(buffer));
            } else {
                byte[] bytes = new byte[size];
                System.arraycopy(buffer, 0, bytes, 0, size);
                fileChannel.write(ByteBuffer.wrap(bytes));
            }
            if (listener != null) {
                // Progress is the file length against the expected total, e.g. 512000 of 1024000
                // bytes reports 50.
                nodeInfo.cacheFileSize = cacheFile.length();
                listener.onCacheProgress(nodeInfo, calcPercent(cacheFile.length(), nodeInfo.urlContentSize));
            }
        } catch (IOException e) {
            if (listener != null) {
                if (nodeInfo != null) {
                    nodeInfo.cacheId = currentBean.mRid;
                    nodeInfo.quality = quality;
                    listener.onCacheError(nodeInfo, e);
                }
            }
            Logger.log("HttpGetProxy","---3-------------------appendCacheToFile:" + e.getMessage());
            // From here on, appends and saves are ignored until reset.
            failed = true;
        }
    }

    @Override
    public Uri getUnfinishedUri() {
        // Applies the same 1024-byte rule as getFinishedUri, but to the .cat partial file.
        if (cacheKey != null) {
            File unfinishCacheFile = new File(cacheDir + cacheKey + EXT_UNFINISH);
            if (unfinishCacheFile.exists()) {
                if (unfinishCacheFile.length() > 1024) {
                    return Uri.fromFile(unfinishCacheFile);
                }
                unfinishCacheFile.delete();
            }
        }
        return null;
    }


    @Override
    public synchronized void loadUnfinishedFile(CommonBean mvIn, int seek, long requestUrlLen) {
        if (userBreak) {
            Logger.log("HttpGetProxy","loadCacheFileToAppend-failed->but userBreakCacheFile is true");
            return;
        }
        if (mvIn==null || mvIn != currentBean) {
            return;
        }
        cacheFile = new File(cacheDir + cacheKey + EXT_UNFINISH);
        if (cacheFile.exists()) {
            try {
                randomAccessFile = new RandomAccessFile(cacheFile, "rw");
                fileChannel = randomAccessFile.getChannel();
                Logger.log("HttpGetProxy","loadCacheFileToAppend-->old file size:" + cacheFile.length());
                if (listener != null) {
                    if (nodeInfo == null) {
                        nodeInfo = new CacheFileNode();
                    }
                    nodeInfo.cacheFile = cacheFile.getAbsolutePath();
                    nodeInfo.cacheId = currentBean.mRid;
                    nodeInfo.cacheFileSize = cacheFile.length();
                    // The caller supplies the expected total, which becomes the denominator of
                    // later progress percentages.
                    nodeInfo.urlContentSize = requestUrlLen;
                    nodeInfo.quality = quality;
                    listener.onCacheLoaded(nodeInfo, cacheFile.length());
                }
            } catch (FileNotFoundException e) {
                Logger.log("HttpGetProxy","---3-------------------loadCacheFileToAppend:---ex->"
                        + e.getMessage());
                // Marks the run as failed, so appends and saves are skipped until reset.
                failed = true;
                randomAccessFile = null;
                cacheFile = null;
            }
        } else {
            Logger.log("HttpGetProxy","---2-------------------loadCacheFileToAppend:--not exists-->"
                    + seek);
        }
    }

    @Override
    public void detach() {
        // The listener is cleared first, so the save below fires no onCacheFinished. Dropping
        // currentBean afterwards makes later calls for the old bean do nothing.
        listener = null;
        saveUnfinishFile(currentBean);
        currentBean = null;
    }

    @Override
    public void setTarget(CommonBean mv,String quality) {
        if (currentBean != null) {
            Logger.log("HttpGetProxy","setMvInfo");
            // The previous bean's open partial file is closed while that bean is still current,
            // since saveUnfinishFile acts only for the current bean.
            saveUnfinishFile(currentBean);
            randomAccessFile = null;
            cacheFile = null;
            currentBean = null;
        }
        currentBean = mv;
        this.quality = quality;
        if (mv != null) {
            cacheKey = buildCacheKey(mv,quality);
        }
    }


    /**
     * 功能描述：保存正在缓存的语音文件
     *
     * @param mvIn 缓存实体对象
     *
     */
    @Override
    public synchronized void saveUnfinishFile(CommonBean mvIn) {

        // Closes the file only when nothing has failed, data was written, the bean is current and
        // a file is open; otherwise it only logs. The .cat file stays on disk for
        // loadUnfinishedFile to resume.
        if (!failed && writing && mvIn != null && mvIn == currentBean && randomAccessFile != null) {
            try {
                fileChannel.close();
                randomAccessFile.close();
                randomAccessFile = null;
                fileChannel = null;
                writing = false;
                Logger.log("HttpGetProxy","saveUnfinishCacheFile-->save file:" + cacheFile.length());
                if (listener != null) {
                    nodeInfo.cacheFileSize = cacheFile.length();
                    // Reports the partial size through onCacheFinished, even though the download
                    // is not complete.
                    listener.onCacheFinished(nodeInfo);
                }
                cacheFile = null;
            } catch (Exception e) {
                Logger.log("HttpGetProxy","++e+saveUnfinishCacheFile+++:" + e.getMessage());
            }
        } else {
            Logger.log("HttpGetProxy", "++3+saveUnfinishCacheFile++failed++++modifyFlag:"
                    + writing + "-->mv is cur:" + (mvIn == currentBean) + "--->stream is "
                    + randomAccessFile);
        }
    }

    /**
     * 功能描述：创建缓存语音文件
     *
     * @param mvIn       缓存实体对象
     * @param useBuffer  服务器返回的语音文件数据
     * @param requestLen 语音文件总长度
     * @param beginPos   打开语音文件的开始位置
     *
     */
    @Override
    public synchronized void createCacheFile(CommonBean mvIn, byte[] useBuffer,
                                             long requestLen, long beginPos) {
        if (userBreak) {
            Logger.log("HttpGetProxy","createCacheFile-failed->but userBreakCacheFile is true");
            return;
        }
        // An already open file is closed first, but saveUnfinishFile does this only when mvIn is
        // the current bean.
        if (randomAccessFile != null) {
            Logger.log("HttpGetProxy","createCacheFile--->has unfinish file--->save old file");
            saveUnfinishFile(mvIn);
        }

        if (mvIn==null || mvIn != currentBean) {
            Logger.log("HttpGetProxy","createCacheFile--->mv=" + mvIn + "--->is curMv:"
                    + (mvIn == currentBean));
            return;
        }
        cacheFile = new File(cacheDir + cacheKey + EXT_UNFINISH);
        Logger.log("HttpGetProxy","cache file path:" + cacheDir + cacheKey + EXT_UNFINISH);
        try {
            Logger.log("HttpGetProxy","is cacheing file exist:" + cacheFile.exists());
            // A missing file has length 0, so a new file can start only at beginPos 0. Any later
            // start must not pass the bytes already on disk.
            if (beginPos > cacheFile.length()) {
                Logger.log("HttpGetProxy","beginpos:" + beginPos + ",filesize:" + cacheFile.length()
                        + ", so just return, do not append data");
                return;
            }
            Logger.log("HttpGetProxy","set write file pointer to beginPos:" + beginPos);
            // Mode "rw" creates the file if it is absent and keeps existing bytes, so data before
            // beginPos survives.
            randomAccessFile = new RandomAccessFile(cacheFile, "rw");
            fileChannel = randomAccessFile.getChannel();
            if (useBuffer != null) {
                fileChannel.position(beginPos);
                // writing is set only when a first buffer exists. With a null buffer the file is
                // open, but saves skip it until appendToFile sets the flag.
                writing = true;
                fileChannel.write(ByteBuffer.wrap(useBuffer));
                Logger.log("HttpGetProxy","createCacheFile--->firstdata--->" + useBuffer.length);
            }

            if (listener != null) {
                if (nodeInfo == null) {
                    nodeInfo = new CacheFileNode();
                }
                nodeInfo.cacheFile = cacheFile.getAbsolutePath();
                nodeInfo.cacheId = currentBean.mRid;
                // Reports the size of the first chunk, not the file length. A reused file that
                // already holds data still shows only this chunk.
                nodeInfo.cacheFileSize = useBuffer != null ? useBuffer.length : 0;
                nodeInfo.urlContentSize = requestLen;
                nodeInfo.quality = quality;
                listener.onCacheCreated(nodeInfo);
            }
        } catch (Exception e2) {
            Logger.log("HttpGetProxy","createCacheFile --------e2-----IOException-----");
            // On any error the partial file is deleted, so a later run starts from an empty file.
            failed = true;
            if (listener != null) {
                if (nodeInfo == null) {
                    nodeInfo = new CacheFileNode();
                }
                nodeInfo.cacheId = currentBean.mRid;
                nodeInfo.quality = quality;
                listener.onCacheError(nodeInfo, e2);
            }
            randomAccessFile = null;
            try {
                if (cacheFile != null) {
                    cacheFile.delete();
                }
            }catch (Exception ignored){}

            cacheFile = null;
        }
    }

    /**
     * 功能描述：是否有是否有缓存中的语音(有可能当前正在缓存中)
     *
     * @param mvIn 缓存语音实体
     */
    @Override
    public synchronized boolean hasUnfinishedFile(CommonBean mvIn) {
        boolean bRet = false;
        // Answers only for the current bean. Any other bean, or a missing key, yields false.
        if (mvIn != null &&  mvIn == currentBean && cacheKey != null) {
            File cacheFile = new File(cacheDir + cacheKey + EXT_UNFINISH);
            bRet = cacheFile.exists();
        }
        return bRet;
    }

    /**
     * 功能描述：获取缓存的语音(有可能当前正在缓存中)
     *
     * @param mvIn 缓存语音实体
     */
    @Override
    public synchronized File getUnfinishedFile(CommonBean mvIn) {
        File cacheFile = null;
        // Returns null for a bean that is not current, or when the .cat file is absent.
        if (mvIn != null && mvIn == currentBean && cacheKey != null) {
            cacheFile = new File(cacheDir + cacheKey + EXT_UNFINISH);
            if (!cacheFile.exists()) {
                cacheFile = null;
            }
        }
        return cacheFile;
    }

    /**
     * 功能描述：保存语音缓存完成
     *
     * @param mvIn 缓存实体对象
     */
    @Override
    public synchronized void saveFinishFile(CommonBean mvIn) {
        // Also requires cacheFile, which names the .cat file to rename.
        if (!failed && writing && mvIn != null && mvIn == currentBean && randomAccessFile != null
                && cacheFile != null) {
            try {
                fileChannel.close();
                randomAccessFile.close();
                randomAccessFile = null;
                fileChannel = null;
                writing = false;
                Logger.log("HttpGetProxy","saveFinishCacheFile-->save file:" + cacheFile.length());

                Thread.sleep(0);
                // The rename turns the partial .cat file into the .mp4 that getFinishedUri and
                // moveFinishedFile look for.
                File rfile = new File(cacheDir + cacheKey + EXT_FINISH);
                cacheFile.renameTo(rfile);
                Logger.log("HttpGetProxy","saveFinishCacheFile-->rename file:" + rfile.getName());
                if (listener != null && nodeInfo != null) {
                    // Both sizes are set to the final length, so the cached size equals the total.
                    nodeInfo.cacheFileSize = rfile.length();
                    nodeInfo.urlContentSize = rfile.length();
                    nodeInfo.cacheFile = rfile.getAbsolutePath();
                    listener.onCacheFinished(nodeInfo);
                }
            } catch (Exception e) {
                Logger.log("HttpGetProxy","###e###saveFinishCacheFile##IOException####" + e.getMessage());
            }
        } else {
            Logger.log("HttpGetProxy", "----saveFinishCacheFile++failed-----modifyFlag:"
                    + writing + "-->mv is cur:" + (mvIn == currentBean) + "--->stream is "
                    + randomAccessFile);
        }
    }

    private int calcPercent(long filesize, long urlsize) {
        // Multiplies the float ratio by 100 and truncates, e.g. 333 of 1000 gives 33. When urlsize
        // is 0 the float result is Infinity or NaN, and the int cast turns these into
        // Integer.MAX_VALUE or 0.
        int out = (int) ((((float) filesize) / ((float) urlsize)) * 100);
        return out;
    }
}
