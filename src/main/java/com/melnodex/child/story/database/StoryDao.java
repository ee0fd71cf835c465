/*
 * Stores and loads CommonBean records in the recent and favorite tables through one shared
 * StoryDatabaseHelper. getInstance lazily builds the helper and the single StoryDao. Each public
 * operation then holds both the StoryDao monitor and the helper monitor while it works on the
 * writable database. save and queryList rely on two private mappers, toContentValues and
 * cursorToBean, so a field added to one must also be added to the other and to the table
 * definitions. Failures are printed and reported as false or null rather than thrown.
 */
package com.melnodex.child.story.database;

import static com.melnodex.child.story.database.StoryDatabaseHelper.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;

/**
 * all database operate
 * 
 */
public class StoryDao {
	/**
	 * Passed to the helper as the schema version; raising it makes SQLiteOpenHelper run onUpgrade
	 * on existing databases, so each increase needs a matching step there.
	 */
	public static final int DB_VERSION = 6;
	/**
	 * Also the lock taken by each public operation; it stays set after closeDatabase, so a later
	 * call reopens the database through it.
	 */
	private static StoryDatabaseHelper helper;
	private static StoryDao instance;

	private StoryDao() {
	}

	/**
	 * mDownload becomes decimal text in res1 and isVip becomes 1 or 0 in res3, the forms
	 * cursorToBean expects when it reads them back.
	 */
	private ContentValues toContentValues(CommonBean bean) {
		final ContentValues values = new ContentValues();
		values.put(COMMON_ALBUM, bean.mAlbum);
		values.put(COMMON_ARTIST, bean.mArtist);
		values.put(COMMON_CHILDNUM, bean.mChildNum);
		values.put(COMMON_DURATION, bean.mDuration);
		values.put(COMMON_NAME, bean.mName);
		values.put(COMMON_PARENTID, bean.mParentId);
		values.put(COMMON_PLAYCNT, bean.mPlayCount);
		values.put(COMMON_PLAYTO, bean.mPlayto);
		values.put(COMMON_REQUEST, bean.mRequestType);
		values.put(COMMON_RID, bean.mRid);
		values.put(COMMON_UID, bean.mUid);
		values.put(COMMON_UNAME, bean.mUname);
		values.put(COMMON_SCORECNT, bean.mScoreCount);
		values.put(COMMON_SEARCHKEY, bean.mSearchKey);
		values.put(COMMON_SERIES, bean.mSeries);
		values.put(COMMON_SUMMARY, bean.mSummary);
		values.put(COMMON_URL, bean.getUrl());
		values.put(COMMON_ISMUSIC, bean.mIsMusic);
		values.put(COMMON_CATEID, bean.mCateId);
		values.put(COMMON_FILESIZE, bean.mFileSize);
		values.put(COMMON_RES1, bean.mDownload + "");
		values.put(COMMON_RES2, bean.mImgUrl);
		values.put(COMMON_RES3, bean.isVip ? 1 : 0);
        values.put(COMMON_UID, bean.mUid);
		// With no resource type the column is left out, so an inserted row keeps it null and
		// cursorToBean passes null to SourceType.parse.
		final SourceType resType = bean.mResType;
		if (resType != null) {
			values.put(COMMON_RES_TYPE, resType.getCode());
		}
		return values;
	}

	/**
	 * A null cursor gives 0 and an absent column gives -1, so a stored -1 cannot be told apart
	 * from a missing column.
	 */
	private int getInt(Cursor c, String colName) {
		if (c == null) {
			return 0;
		}
		int id = c.getColumnIndex(colName);
		if (id == -1) {
			return -1;
		}
		return c.getInt(id);
	}

	private long getLong(Cursor c, String colName) {
		if (c == null) {
			return 0;
		}
		int id = c.getColumnIndex(colName);
		if (id == -1) {
			return -1;
		}
		return c.getLong(id);
	}

	/**
	 * Unlike the numeric readers, a null cursor gives an empty string while an absent column gives
	 * null.
	 */
	private static String getString(Cursor c, String colName) {
		if (c == null) {
			return "";
		}
		int id = c.getColumnIndex(colName);
		if (id == -1) {
			return null;
		}
		return c.getString(id);
	}

	/**
	 * Reads only the cursor's current row, so the caller must already have moved it onto a row.
	 */
	private CommonBean cursorToBean(Cursor c) {
		CommonBean bean = new CommonBean();
		bean.mAlbum = getString(c, COMMON_ALBUM);
		bean.mArtist = getString(c, COMMON_ARTIST);
		bean.mChildNum = getInt(c, COMMON_CHILDNUM);
		bean.mDuration = getInt(c, COMMON_DURATION);
		bean.mName = getString(c, COMMON_NAME);
		bean.mParentId = getString(c, COMMON_PARENTID);
		bean.mPlayCount = getLong(c, COMMON_PLAYCNT);
		bean.mPlayto = getInt(c, COMMON_PLAYTO);
		bean.mRequestType = getInt(c, COMMON_REQUEST);
		bean.mRid = getInt(c, COMMON_RID);
		bean.mUid = getInt(c, COMMON_UID);
		bean.mUname = getString(c, COMMON_UNAME);
		bean.mScoreCount = getInt(c, COMMON_SCORECNT);
		bean.mSearchKey = getString(c, COMMON_SEARCHKEY);
		bean.mSeries = getInt(c, COMMON_SERIES);
		bean.setUrl(getString(c, COMMON_URL));
		bean.mSummary = getString(c, COMMON_SUMMARY);
		bean.mIsMusic = getInt(c, COMMON_ISMUSIC);
		bean.mCateId = getInt(c, COMMON_CATEID);
		bean.mFileSize = getInt(c, COMMON_FILESIZE);
		final String res = getString(c, COMMON_RES_TYPE);
		bean.mResType = SourceType.parse(res);
		// Any res3 value above zero marks the bean as VIP.
		int perm = getInt(c, COMMON_RES3);
		bean.isVip = perm > 0;
		// res1 must hold decimal text here; otherwise parseInt throws, and queryList's catch turns
		// the whole result into null.
		if (getString(c, COMMON_RES1) != null) {
			bean.mDownload = Integer.parseInt(getString(c, COMMON_RES1));
		}
		if (getString(c, COMMON_RES2) != null) {
			bean.mImgUrl = getString(c, COMMON_RES2);
		}
		return bean;
	}

	/**
	 * Both fields are created together on the first call and never reset, so all callers share one
	 * helper and one DAO.
	 */
	public static StoryDao getInstance() {
		if (instance == null && helper == null) {
			helper = new StoryDatabaseHelper(DB_VERSION);
			instance = new StoryDao();
		}
		return instance;
	}

	public void closeDatabase() {
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * Removes every row of the recent table; true only means no exception was thrown.
	 */
	public synchronized boolean clearRecent() {
		synchronized (helper) {
			final SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.delete(StoryDatabaseHelper.TABLE_RECENT, null, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Deletes all rows whose id equals rid, and returns true even when no row matched.
	 */
	public synchronized boolean deleteById(String tableName, int rid) {
		synchronized (helper) {
			final SQLiteDatabase db = helper.getWritableDatabase();
			try {
				String whereClause = StoryDatabaseHelper.COMMON_RID + "=" + rid;
				db.delete(tableName, whereClause, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Replaces rather than updates. Inside one transaction, rows with the same id are deleted and
	 * a fresh row is inserted, so the saved bean gets the newest _id. For example, saving id 7
	 * twice leaves one row for 7, first in queryList's order. A null bean returns false without
	 * touching the database.
	 */
	public synchronized boolean save(String tableName, CommonBean info) {
		if (info == null) {
			return false;
		}
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			Cursor c = null;
			try {
				String whereClause = StoryDatabaseHelper.COMMON_RID + "='"
						+ info.mRid + "'";
				c = db.query(tableName, null, whereClause, null,
						null, null, null);
				if (c != null && c.getCount() > 0) {
					db.delete(tableName, whereClause, null);
				}
				db.insert(tableName, null, toContentValues(info));
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (c != null) {
					c.close();
				}
				// If setTransactionSuccessful was not reached, endTransaction rolls back, so an
				// exception leaves the earlier row in place.
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Returns up to 500 rows matching whereClause, newest _id first; a null whereClause selects
	 * all rows. An empty result and any exception both give null, never an empty list.
	 */
	public synchronized DuoList<CommonBean> queryList(String tableName,
                                               String whereClause) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// This query overload takes no limit argument, so LIMIT is appended to the text
				// placed after ORDER BY.
				String orderBy = " " + BaseColumns._ID + " DESC limit 500";
				final Cursor c = db.query(tableName, null, whereClause, null,
						null, null, orderBy);
				if (c == null || c.getCount() < 1) {
					c.close();
					return null;
				}
				final DuoList<CommonBean> files = new DuoList<>();
				while (c.moveToNext()) {
					files.add(cursorToBean(c));
				}
				c.close();
				return files;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
