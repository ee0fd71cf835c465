/*
 * Opens the app's SQLite file and defines its schema as table and column name constants.
 * createTables drops and recreates four tables: play load detail, recent, favorite and search.
 * Recent and favorite get identical columns, so StoryDao's mapping works on either.
 * SQLiteOpenHelper calls onCreate for a new file, which builds the current schema directly. For an
 * older file it calls onUpgrade, which adds only the columns later versions introduced and uses
 * hasColumn so that a column already present is not added twice.
 */
package com.melnodex.child.story.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.melnodex.child.story.App;

/**
 * 数据库帮助类
 * 
 */
public class StoryDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * File name inside the app's database directory; changing it starts a fresh, empty database
	 * instead of upgrading the existing one.
	 */
	public static final String DB_NAME = "melnodex_story_house.db";

	// //////////////////////////////////////////////////////////////////////////////////////
	// store columns
	public static final String COMMON_RID = "id", COMMON_UID = "uid",
			COMMON_NAME = "name", COMMON_UNAME = "uname",
			COMMON_PLAYCNT = "play_count", COMMON_FILESIZE = "file_size",
			COMMON_SERIES = "COMMON_SERIES", COMMON_URL = "url",
			COMMON_DURATION = "duration", COMMON_PARENTID = "parent_id",
			COMMON_SCORECNT = "score_count", COMMON_ARTIST = "artist",
			COMMON_SUMMARY = "summary", COMMON_ALBUM = "album",
			COMMON_SEARCHKEY = "search_key", COMMON_REQUEST = "request_type",
			COMMON_CHILDNUM = "child_number", COMMON_PLAYTO = "play_to",
			COMMON_ISMUSIC = "is_music", COMMON_CATEID = "cate_id",
			COMMON_RES1 = "res1", COMMON_RES2 = "res2", COMMON_RES3 = "res3",
			COMMON_RES_TYPE = "res_type";

	// //////////////////////////////////////////////////////////////////////////////////////
	// local android search
	public static final String TABLE_SEARCH = "android_local_search_table",
			SEARCH_KEYWORD = "local_search_keywords";

	// //////////////////////////////////////////////////////////////////////////////////////
	// dir load table
	public static final String
			TABLE_DIR_LOAD = "android_dir_load_table",
			LOAD_DIR_TID = "load_dir_tid", LOAD_DIR_NAME = "load_dir_name",
			LOAD_DIR_IMG = "load_dir_img",
			LOAD_DIR_ARTIST = "load_dir_artist", LOAD_DIR_COUNT = "load_dir_count",
			LOAD_DIR_DIGEST = "load_dir_digest",
			LOAD_DIR_UPDATEINDEX = "load_dir_updateindex",
			LOAD_DIR_TYPE = "load_dir_type", LOAD_DIR_HOT = "load_dir_hot";

	// //////////////////////////////////////////////////////////////////////////////////////
	// play load table
	public static final String LOAD_DETAIL_DIR = "load_detail_dir";
	/**
	 * The TID and RID columns of this table are plain integers with no unique constraint, so the
	 * schema allows repeated values.
	 */
	public static final String TABLE_PLAY_LOAD = "melnodex_story_play_load_detail",
			PLAY_LOAD_DETAIL_TID = "load_play_load_tid",
			PLAY_LOAD_DETAIL_RID = "load_play_load_rid",
			PLAY_LOAD_DETAIL_NAME = "load_play_load_name",
			PLAY_LOAD_DETAIL_LOADLENGTH = "load_play_load_loadlength",
			PLAY_LOAD_DETAIL_FILELENGTH = "load_play_load_filelength",
			PLAY_LOAD_DETAIL_FORMAT = "load_play_load_format",
			PLAY_LOAD_DETAIL_SIG = "load_play_load_sig";

	// //////////////////////////////////////////////////////////////////////////////////////
	// detail load table
	public static final String TABLE_LOAD_DETAIL = "android_load_detail",
			LOAD_DETAIL_BOOK = "load_detail_book",
			LOAD_DETAIL_RID = "load_detail_rid", LOAD_DETAIL_TID = "load_detail_tid",
			LOAD_DETAIL_NAME = "load_detail_name",
			LOAD_DETAIL_LOADLENGTH = "load_detail_loadlength",
			LOAD_DETAIL_FILELENGTH = "load_detail_filelength",
			LOAD_DETAIL_FORMAT = "load_detail_format",
			LOAD_DETAIL_SIG = "load_detail_sig", LOAD_DETAIL_FILEPATH = "load_detail_filepath",
			LOAD_DETAIL_STATUS = "load_detail_status",
			LOAD_DETAIL_ARTIST = "load_detail_artist",
			LOAD_DETAIL_DUR = "load_detail_duration",
			LOAD_DETAIL_DIGEST = "load_detail_digest";

	// //////////////////////////////////////////////////////////////////////////////////////
	// recent table
	public static final String TABLE_RECENT = "melnodex_story_recent_table";

	// //////////////////////////////////////////////////////////////////////////////////////
	// favorite table
	public static final String TABLE_FAVORITE = "melnodex_story_favorite_table";

	// //////////////////////////////////////////////////////////////////////////////////////
	// table sql
	public void createTables(SQLiteDatabase db) {
		// //////////////////////////////////////////////////////////////////////////////////////
		// create stream table
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LOAD);
		// Each table is dropped right before it is created, so calling createTables on an existing
		// database also erases every stored row, not only the schema.
		final StringBuilder readableTableSqRtb = new StringBuilder();
		readableTableSqRtb.append("CREATE TABLE ");
		readableTableSqRtb.append(TABLE_PLAY_LOAD);
		readableTableSqRtb.append(" ( ");
		readableTableSqRtb.append(BaseColumns._ID);
		readableTableSqRtb.append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		readableTableSqRtb.append(PLAY_LOAD_DETAIL_TID);
		readableTableSqRtb.append(" INTEGER, ");
		readableTableSqRtb.append(PLAY_LOAD_DETAIL_RID);
		readableTableSqRtb.append(" INTEGER, ");
		readableTableSqRtb.append(PLAY_LOAD_DETAIL_NAME);
		readableTableSqRtb.append(" varchar(100), ");
		readableTableSqRtb.append(PLAY_LOAD_DETAIL_LOADLENGTH);
		readableTableSqRtb.append(" INTEGER, ");
		readableTableSqRtb.append(PLAY_LOAD_DETAIL_FILELENGTH);
		readableTableSqRtb.append(" INTEGER, ");
		readableTableSqRtb.append(PLAY_LOAD_DETAIL_FORMAT);
		readableTableSqRtb.append(" varchar(10), ");
		readableTableSqRtb.append(PLAY_LOAD_DETAIL_SIG);
		readableTableSqRtb.append(" varchar(50) ");
		readableTableSqRtb.append(" );");
		// SQLite does not enforce varchar lengths, so the sizes in these definitions only document
		// expected values and longer text is still stored.
		db.execSQL(readableTableSqRtb.toString());

		// //////////////////////////////////////////////////////////////////////////////////////
		// create recent table
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
		// These column names are the COMMON_* constants used by StoryDao's toContentValues and
		// cursorToBean. A new column must therefore be added here, to the favorite table, to both
		// mappers and to onUpgrade for existing databases.
		final StringBuilder recentTable = new StringBuilder();
		recentTable.append("CREATE TABLE ");
		recentTable.append(TABLE_RECENT);
		recentTable.append(" ( ");
		recentTable.append(BaseColumns._ID);
		// AUTOINCREMENT keeps _id rising without reusing old values, which StoryDao's _id DESC
		// ordering relies on to list the most recently saved rows first.
		recentTable.append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");

		recentTable.append(COMMON_PARENTID);
		recentTable.append(" varchar(20), ");
		recentTable.append(COMMON_RID);
		recentTable.append(" INTEGER, ");
		recentTable.append(COMMON_UID);
		recentTable.append(" INTEGER, ");
		recentTable.append(COMMON_NAME);
		recentTable.append(" varchar(100), ");
		recentTable.append(COMMON_UNAME);
		recentTable.append(" varchar(100), ");
		recentTable.append(COMMON_ALBUM);
		recentTable.append(" varchar(64), ");
		recentTable.append(COMMON_ARTIST);
		recentTable.append(" varchar(32), ");
		recentTable.append(COMMON_URL);
		recentTable.append("  varchar(100), ");
		recentTable.append(COMMON_SUMMARY);
		recentTable.append(" varchar(64),");
		recentTable.append(COMMON_DURATION);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_PLAYCNT);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_SCORECNT);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_REQUEST);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_SEARCHKEY);
		recentTable.append(" varchar(32),");
		recentTable.append(COMMON_CHILDNUM);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_PLAYTO);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_SERIES);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_ISMUSIC);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_CATEID);
		recentTable.append(" INTEGER,");
		recentTable.append(COMMON_FILESIZE);
		recentTable.append(" INTEGER,");
		// res1 holds the download value as decimal text, and cursorToBean parses it back with
		// Integer.parseInt.
		recentTable.append(COMMON_RES1);
		recentTable.append(" varchar(32),");
		recentTable.append(COMMON_RES2);
		recentTable.append(" varchar(32),");
		// Declared as text although toContentValues writes 1 or 0 here. The text affinity stores
		// the value as text, and StoryDao's getInt converts it back to a number.
		recentTable.append(COMMON_RES3);
		recentTable.append(" varchar(32),");
		// res_type, uid and uname also appear in onUpgrade, because databases created under older
		// versions lack them.
		recentTable.append(COMMON_RES_TYPE);
		recentTable.append(" varchar(32));");

		db.execSQL(recentTable.toString());

		// //////////////////////////////////////////////////////////////////////////////////////
		// create favorite table
		final StringBuilder favoriteTable = new StringBuilder();
		favoriteTable.append("CREATE TABLE ");
		favoriteTable.append(TABLE_FAVORITE);
		favoriteTable.append(" ( ");
		favoriteTable.append(BaseColumns._ID);
		favoriteTable.append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");

		favoriteTable.append(COMMON_PARENTID);
		favoriteTable.append(" varchar(20), ");
		favoriteTable.append(COMMON_RID);
		favoriteTable.append(" INTEGER, ");
		favoriteTable.append(COMMON_UID);
		favoriteTable.append(" INTEGER, ");
		favoriteTable.append(COMMON_NAME);
		favoriteTable.append(" varchar(100), ");
		favoriteTable.append(COMMON_UNAME);
		favoriteTable.append(" varchar(100), ");
		favoriteTable.append(COMMON_ALBUM);
		favoriteTable.append(" varchar(64), ");
		favoriteTable.append(COMMON_ARTIST);
		favoriteTable.append(" varchar(32), ");
		favoriteTable.append(COMMON_URL);
		favoriteTable.append("  varchar(100), ");
		favoriteTable.append(COMMON_SUMMARY);
		favoriteTable.append(" varchar(64),");
		favoriteTable.append(COMMON_DURATION);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_PLAYCNT);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_SCORECNT);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_REQUEST);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_SEARCHKEY);
		favoriteTable.append(" varchar(32),");
		favoriteTable.append(COMMON_CHILDNUM);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_PLAYTO);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_SERIES);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_ISMUSIC);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_CATEID);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_FILESIZE);
		favoriteTable.append(" INTEGER,");
		favoriteTable.append(COMMON_RES1);
		favoriteTable.append(" varchar(32),");
		favoriteTable.append(COMMON_RES2);
		favoriteTable.append(" varchar(32),");
		favoriteTable.append(COMMON_RES3);
		favoriteTable.append(" varchar(32),");
		favoriteTable.append(COMMON_RES_TYPE);
		favoriteTable.append(" varchar(32));");

		// Same column list as the recent table, so the same save, query and delete calls in
		// StoryDao work with either table name.
		final String favoriteTableSq = favoriteTable.toString();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
		db.execSQL(favoriteTableSq);

		// //////////////////////////////////////////////////////////////////////////////////////
		// create search table
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
		// Holds one keyword text per row with no uniqueness constraint, so storing the same search
		// twice yields two rows.
		final StringBuilder create2Tab1 = new StringBuilder();
		create2Tab1.append("CREATE TABLE ");
		create2Tab1.append(TABLE_SEARCH);
		create2Tab1.append(" ( ");
		create2Tab1.append(BaseColumns._ID);
		create2Tab1.append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		create2Tab1.append(SEARCH_KEYWORD);
		create2Tab1.append(" TEXT ");
		create2Tab1.append(" );");
		db.execSQL(create2Tab1.toString());

	}

	/**
	 * Passes App.getContext() as the context, so the application object must already be initialized before
	 * the first StoryDao.getInstance().
	 */
	public StoryDatabaseHelper(int version) {
		// The version passed in is compared with the version recorded in the file to choose
		// between onCreate and onUpgrade.
		super(App.getContext(), DB_NAME, null, version);
	}

	/**
	 * Runs only for a database with no recorded version, so a fresh install gets every current
	 * column directly and onUpgrade does not run for it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);

	}

	/**
	 * columDef is appended right after the column name with no separator, so it must begin with a
	 * space, as every call in onUpgrade does. The hasColumn check makes repeating a step a no-op.
	 */
	private void addColumnIfMissing(SQLiteDatabase db, String table,
									String column, String columDef) {
		boolean exists = hasColumn(db, table, column);
		if (!exists) {
			String sql = "ALTER TABLE " + table + " ADD COLUMN " + column
					+ columDef;
			db.execSQL(sql);
		}
	}

	/**
	 * Asking for zero rows still yields a cursor that knows the table's column names;
	 * getColumnIndex then reports -1 for a column the table lacks.
	 */
	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
		boolean exists = false;
		Cursor cursor = null;

		try {
			String query = "SELECT * FROM " + table + " LIMIT 0";
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				exists = cursor.getColumnIndex(column) != -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return exists;
	}

	/**
	 * The checks are cumulative rather than else-if, so an old database catches up through every
	 * later step in one call. From version 2, both blocks run and the tables gain res_type, uid
	 * and uname. From version 4, only the uid and uname step runs. From version 5, nothing runs on
	 * the way to version 6.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (3 > oldVersion) {
			addColumnIfMissing(db, TABLE_RECENT, COMMON_RES_TYPE,
					" varchar(32) ");
			addColumnIfMissing(db, TABLE_FAVORITE, COMMON_RES_TYPE,
					" varchar(32) ");
		}
		if (5 > oldVersion) {
			// Rows already in the table get null in each added column until StoryDao saves them
			// again.
			addColumnIfMissing(db, TABLE_RECENT, COMMON_UID, " INTEGER ");
			addColumnIfMissing(db, TABLE_FAVORITE, COMMON_UID, " INTEGER ");
			addColumnIfMissing(db, TABLE_RECENT, COMMON_UNAME, " varchar(100) ");
			addColumnIfMissing(db, TABLE_FAVORITE, COMMON_UNAME, " varchar(100) ");
		}
	}
}
