/*
 * Keeps one lazily created, process-wide instance over a StoryDatabaseHelper and maps DownloadBean
 * fields to table columns. Every public method is synchronized on that instance, so inserts,
 * updates, queries and deletes from different threads of this process run one at a time. Inserts
 * replace any row with the same rid. Each update changes a single column of the row matched by
 * rid. Reads rebuild beans column by column through read().
 */
package com.melnodex.child.story.db.download;

import static com.melnodex.child.story.database.StoryDatabaseHelper.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.child.story.data.DownloadBean;
import com.melnodex.child.story.database.StoryDao;
import com.melnodex.child.story.database.StoryDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the play-load table (StoryDatabaseHelper.TABLE_PLAY_LOAD): one row per rid with
 * its name, loaded and total length, format and sig.
 */
public class DownloadDbManager {
    private static DownloadDbManager instance;
    private final StoryDatabaseHelper helper;

    private DownloadDbManager() {
        // The helper is opened with StoryDao.DB_VERSION as its schema version.
        helper = new StoryDatabaseHelper(StoryDao.DB_VERSION);
    }

    /**
     * Synchronized on the class, so two threads racing on the first call cannot create two
     * instances.
     */
    public static synchronized DownloadDbManager getInstance() {
        if (instance == null) {
            instance = new DownloadDbManager();
        }
        return instance;
    }

    public synchronized DownloadBean insert(DownloadBean bean) {
        ContentValues values = new ContentValues();
        values.put(PLAY_LOAD_DETAIL_TID, bean.mBookId);
        values.put(PLAY_LOAD_DETAIL_RID, bean.mRid);
        values.put(PLAY_LOAD_DETAIL_NAME, bean.mTitle);
        values.put(PLAY_LOAD_DETAIL_LOADLENGTH, bean.mDownloadLen);
        values.put(PLAY_LOAD_DETAIL_FILELENGTH, bean.mTotalLen);
        values.put(PLAY_LOAD_DETAIL_FORMAT, bean.mFormat);
        values.put(PLAY_LOAD_DETAIL_SIG, bean.mSig);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting rows with the same rid first keeps at most one row per rid. insert returns -1
        // on failure, which becomes null; on success the bean passed in is returned as is.
        db.delete(TABLE_PLAY_LOAD, PLAY_LOAD_DETAIL_RID + "=?", new String[]{String.valueOf(bean.mRid)});
        return db.insert(TABLE_PLAY_LOAD, null, values) == -1 ? null : bean;
    }

    /**
     * The put overload is chosen by runtime type: a Long is stored as a number, and anything else
     * is cast to String. The long arguments of updateFileLength and updateLoadLength autobox to
     * Long. The result is true when at least one row matched rid.
     */
    private boolean update(int rid, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, (String) value);
        }
        return helper.getWritableDatabase().update(TABLE_PLAY_LOAD, values,
                PLAY_LOAD_DETAIL_RID + "=?", new String[]{String.valueOf(rid)}) > 0;
    }

    public synchronized boolean updateSig(int rid, String sig) {
        return update(rid, PLAY_LOAD_DETAIL_SIG, sig);
    }

    public synchronized boolean updateFormat(int rid, String format) {
        return update(rid, PLAY_LOAD_DETAIL_FORMAT, format);
    }

    public synchronized boolean updateFileLength(int rid, long fileLength) {
        return update(rid, PLAY_LOAD_DETAIL_FILELENGTH, fileLength);
    }

    public synchronized boolean updateLoadLength(int rid, long loadLength) {
        return update(rid, PLAY_LOAD_DETAIL_LOADLENGTH, loadLength);
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. Column indexes
     * are looked up by name on every call.
     */
    private DownloadBean read(Cursor c) {
        DownloadBean bean = new DownloadBean();
        bean.mBookId = c.getInt(c.getColumnIndex(PLAY_LOAD_DETAIL_TID));
        bean.mRid = c.getInt(c.getColumnIndex(PLAY_LOAD_DETAIL_RID));
        bean.mTitle = c.getString(c.getColumnIndex(PLAY_LOAD_DETAIL_NAME));
        bean.mDownloadLen = c.getLong(c.getColumnIndex(PLAY_LOAD_DETAIL_LOADLENGTH));
        bean.mTotalLen = c.getLong(c.getColumnIndex(PLAY_LOAD_DETAIL_FILELENGTH));
        bean.mFormat = c.getString(c.getColumnIndex(PLAY_LOAD_DETAIL_FORMAT));
        bean.mSig = c.getString(c.getColumnIndex(PLAY_LOAD_DETAIL_SIG));
        return bean;
    }

    public synchronized DownloadBean queryByRid(int rid) {
        Cursor c = helper.getReadableDatabase().query(TABLE_PLAY_LOAD, null,
                PLAY_LOAD_DETAIL_RID + "=?", new String[]{String.valueOf(rid)}, null, null, null);
        try {
            // With no matching rid, moveToFirst is false and null is returned. The finally block
            // closes the cursor on both paths.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public synchronized List<DownloadBean> queryAll() {
        List<DownloadBean> list = new ArrayList<>();
        // Newest inserted rows come first by _ID. Because insert deletes and re-adds a row,
        // re-inserting an existing rid moves it to the front.
        Cursor c = helper.getReadableDatabase().query(TABLE_PLAY_LOAD, null, null, null, null, null,
                android.provider.BaseColumns._ID + " DESC");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Here rid is taken as a String, unlike the int used elsewhere. The result is true only when a
     * row was actually deleted.
     */
    public synchronized boolean deleteByRid(String rid) {
        return helper.getWritableDatabase().delete(TABLE_PLAY_LOAD, PLAY_LOAD_DETAIL_RID + "=?",
                new String[]{rid}) > 0;
    }

    public synchronized boolean deleteAll() {
        // Returns true whatever the number of rows removed, including zero on an empty table.
        helper.getWritableDatabase().delete(TABLE_PLAY_LOAD, null, null);
        return true;
    }
}
