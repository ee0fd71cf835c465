/*
 * Holds app-wide constants and shared static settings: stored-setting keys, request, action and
 * method ids, sleep and playback codes, buffer sizes and user-facing Chinese tip text. Fields
 * without final are global mutable state that any code can read or assign at runtime, with no
 * locking. Codes from different groups reuse the same numbers: SUPPORT_AAC and
 * PLAY_DOWNLOAD_FILELENGTH are both 0x08000001, and ACTION_MINE_GROUP equals REQUEST_ID_MINE_ROOT
 * at 8. A value therefore has meaning only together with the group the reader expects.
 */
package com.melnodex.child.story.util;

public class AppConfig {

    public static final String ENCODING = "UTF-8";

    /**
     * Milliseconds in one second, typed long so products such as minutes * 60 * ONE_SECOND_MS are
     * computed in long arithmetic.
     */
    public static final long ONE_SECOND_MS = 1000;
    /**
     * Each SP_ string is a lookup key for a stored setting, so no two settings may share the same
     * text.
     */
    public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";
    public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";
    public static final String SP_NIGHT_MODEL = "sp_night_model";
    public static final String SP_SUPPORT_MEDIA = "sp_support_media";
    public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";
    public static final String SP_SUPPORT_FORMAT = "sp_support_format";

    /**
     * Not final: "aac" and "24k" are only starting values and can be reassigned at runtime.
     */
    public static String SUPPORT_FORMAT = "aac";
    public static String SUPPORT_BITRATE = "24k";
    /**
     * Four distinct codes, 0x08000001 to 0x08000004; the same numbers are reused by the
     * PLAY_DOWNLOAD_ group below.
     */
    public static final int SUPPORT_AAC = 0x08000001;
    public static final int SUPPORT_MP3 = 0x08000002;
    public static final int SUPPORT_WMA = 0x08000003;
    public static final int SUPPORT_NONE = 0x08000004;

    //根节点常量
    public static final int REQUEST_ID_LISTEN_ROOT = 24;
    public static final int REQUEST_ID_STUDY_ROOT = 25;
    public static final int REQUEST_ID_VIDEO_ROOT = 23;
    public static final int REQUEST_ID_MINE_ROOT = 8;
    public static final int ROOT_ID_CARTOON = 26;

    // 1 歌单, 2 专辑, 3 本地
    public static final int BOOKTYPE_LOCAL = 3;
    public static final int BOOKTYPE_ALBUM = 2;
    public static final int BOOKTYPE_SONGLIST = 1;
    // 0 顺序播放, 1单曲循环
    public static final int PLAY_MODE_CIRCLE = 0;
    public static final int PLAY_MODE_SINGLE = 1;

    /**
     * Display titles in Chinese for the favorites and recent lists.
     */
    public static final String FAVORITE = "我收藏的";
    public static final String RECENT = "最近收听";
    public static final String BAIDU_URL = "http://m.baidu.com";

    /**
     * Starts at -1, the same value as SLEEP_NONE, so the minutes timer begins in the "no sleep"
     * state.
     */
    public static int SLEEP_MODE = -1;
    /**
     * The applied episode count; -1 is no limit. Kept apart from SLEEP_MODE, the minutes timer's mode.
     */
    public static int SLEEP_COUNT = -1;
    /**
     * Starts at -1, the same unset marker used by SLEEP_MODE and SLEEP_COUNT.
     */
    public static int SLEEP_CUSTOM_MINS = -1;

    /**
     * String tags compared by text, so each value must stay distinct; SVIDEO_ entries follow the
     * same pattern as the others.
     */
    public static class PageKeys {
        public static final String MORE = "more";
        public static final String NAV = "nav";
        public static final String LAST_PLAY = "last_play";
        public static final String HISTORY = "history";
        public static final String TEST_PLAY = "testplay";
        public static final String DEFAULT = "default";
        public static final String CARTOON_HISTORY = "cartoon_history";
        public static final String USER_RANK = "user_rank";
        public static final String USER_HOME = "user_home";
		public static final String SVIDEO_RANK = "svideo_rank";

        public static final String SVIDEO_PRAISE = "svideo_praise";

        public static final String UNKNOWN = "unknown";
    }

    /**
     * Start empty and authorized; being non-final, they are meant to be overwritten at runtime.
     */
    public static String IP_DOMAIN = "";
    public static String IP_CLIENT_IP = "";
    public static boolean IP_AUTHORIZED = true;

    /**
     * Action ids run 0 to 21, then 26, 27 and 29 to 37; ACTION_GET_MORE uses -1.
     */
    public static final int ACTION_GET_ROOT_CATES = 0;
    public static final int ACTION_GET_SONG_LISTS = 1;
    public static final int ACTION_KEYWORD_SEARCH = 2;
    public static final int ACTION_GET_HOTKEYS = 3;
    public static final int ACTION_PLAY_AUDIO = 4;
    public static final int ACTION_GET_HOTSONG = 5;
    public static final int ACTION_GET_HOTSTORY = 6;
    public static final int ACTION_GET_PLAYINGLIST = 7;
    public static final int ACTION_MINE_GROUP = 8;
    public static final int ACTION_RECENT = 9;
    public static final int ACTION_FAVORITE_SONG = 10;
    public static final int ACTION_FAVORITE_STORY = 11;
    public static final int ACTION_GET_CATES = 12;
    public static final int ACTION_GET_COLLECTION = 13;
    public static final int ACTION_KEYWORDINPUT_SEARCH = 14;
    public static final int ACTION_GET_VIDEOS = 15;
    public static final int ACTION_PLAY_VIDEO = 16;
    public static final int ACTION_FAVORITE_VIDEO = 17;  //收藏
    public static final int ACTION_GET_PICTURE = 18;
    public static final int ACTION_PLAY_PICTURE = 19;
    public static final int ACTION_FAVORITE_PICTURE = 20;
    public static final int ACTION_NAV = 21;
    public static final int ACTION_NOVEL = 26;
    public static final int ACTION_GET_GAMES = 27;

    public static final int ACTION_FLOW_PACKAGE = 35;
    public static final int ACTION_RECORD_STORY_LIST = 36;
    public static final int ACTION_FAV_SVIDEO = 37;

    //search
    public static final int ACTION_SEARCH_HOTKEY = 29;        //搜索热词
    public static final int ACTION_SEARCH_PUSH = 30;        //搜索 输入推荐
    public static final int ACTION_SEARCH_HISTORY = 31;        //搜索历史
    public static final int ACTION_SEARCH_INPUT = 32;        //输入搜索
    public static final int ACTION_SEARCH_DEFAULT = 33;        //默认显示
    public static final int ACTION_MUSIC_ALBUM = 34;

    /**
     * -1 lies outside the positive range of the other ACTION_ ids, though it equals SETS_NONE and
     * SLEEP_NONE.
     */
    public static final int ACTION_GET_MORE = -1;

    /**
     * Hex and decimal are mixed: 0x1a is 26, 0x65 is 101, 0x0f is 15 and 0x64 is 100.
     */
    public static final int METHOD_AUDIO = 4;
    public static final int METHOD_AUDIO_LIST = 1;
    public static final int METHOD_AUDIO_SET = 0x1a;
    public static final int METHOD_USER_AUDIO_LIST = 0x65;
    /**
     * Derived from METHOD_USER_AUDIO_LIST: 101 + 900 = 1001, one below METHOD_USER_VIDEO at 1002.
     */
    public static final int METHOD_USER_AUDIO = METHOD_USER_AUDIO_LIST + 900;
    public static final int METHOD_PICTURE_LIST = 0x12;
    public static final int METHOD_PICTURE = 0x13;
    public static final int METHOD_WEB = 0x66;  //网页
    public static final int METHOD_VEDIO_LIST = 0x0f;  //视频列表
    public static final int METHOD_USER_VIDEO_LIST = 0x67;
    public static final int METHOD_USER_VIDEO = 1002;
    public static final int METHOD_VIDEO = 0x10;  //视频
    public static final int METHOD_ALBUM_LIST = 0x15;  //专辑列表

    public static final int METHOD_CATEGORY = 0x64; // 分类
    public static final int METHOD_GAME = 0x1c; //游戏
    public static final int METHOD_GAME_LIST = 0x1b; //游戏列表
    public static final int METHOD_GAME_COLLECTION = 0x1d; //游戏合集
    public static final int METHOD_RECOMMEND = 0x1e; //推荐

    /**
     * FINISH jumps to 0x08000009, while the other three reuse the SUPPORT_ values 0x08000001 to
     * 0x08000003.
     */
    public static final int PLAY_DOWNLOAD_FILELENGTH = 0x08000001;
    public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x08000002;
    public static final int PLAY_DOWNLOAD_ERROR = 0x08000003;
    public static final int PLAY_DOWNLOAD_FINISH = 0x08000009;

    /**
     * SETS_NONE is -1, the same "no limit" value that SLEEP_COUNT starts with; the other entries
     * are plain counts from 1 to 15.
     */
    public static final int SETS_NONE = -1;
    public static final int SETS_1 = 1;
    public static final int SETS_2 = 2;
    public static final int SETS_3 = 3;
    public static final int SETS_5 = 5;
    public static final int SETS_10 = 10;
    public static final int SETS_15 = 15;

    /**
     * Both start at -1 as an unset marker.
     */
    public static int global_grade = -1;
    public static int global_sex = -1;

    /**
     * User-facing Chinese tip text, non-final so any of it can be replaced at runtime.
     */
    public static String TIP_NO_NETWORD = "还没有联网呢，先听听下载作品吧";
    public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
    public static String TIP_TIMEOUT = "网络不通, 请稍后再试";
    public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
    public static String TIP_NOT_SUPPORT = "非常抱歉, 儿歌豆豆暂不支持在您的设备上播放";
    public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";
    public static String TIP_PLAYED_CHAPTER = "播放到";
    /**
     * Read as a prefix and a suffix around a minute count, e.g. prefix + 30 + suffix.
     */
    public static String TIP_CANCEL_SLEEP_BEFORE = "儿歌故事屋将于";
    public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
    public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";
    public static String TIP_START_DOWNLOAD = " 开始下载";
    public static String TIP_FINISH_DOWNLOAD = " 下载完成";

    /**
     * 32 * 1024 = 32768 bytes and 128 * 1024 = 131072 bytes; the three long lengths below default
     * to 0 until assigned.
     */
    public static int PLAY_BUFFER_LEN = 32 * 1024;
    public static int BUFFER_DOWNLOADER_LEN = 128 * 1024;
    public static long BUFFER_START_LEN;
    public static long BUFFER_PAUSE_LEN;
    public static long BUFFER_RESUME_LEN;

    /**
     * The numbered entries read as minutes, and SLEEP_NONE matches the -1 start of SLEEP_MODE.
     * SLEEP_CUSTOM and SLEEP_SET use large hex codes so they cannot be mistaken for a minute
     * count.
     */
    public static final int SLEEP_NONE = -1;
    public static final int SLEEP_CUSTOM = 0x08000090;
    public static final int SLEEP_10 = 10;
    public static final int SLEEP_20 = 20;
    public static final int SLEEP_30 = 30;
    public static final int SLEEP_60 = 60;
    public static final int SLEEP_90 = 90;
    public static final int SLEEP_SET = 0x08000099;

    /**
     * Starting values of three process-wide flags.
     */
    public static boolean RESUME_APP = false;
    public static boolean RESTART_APP = true;
    public static boolean VIEW_MENU_SHOWED = false;

    /**
     * The text states the custom sleep bounds (more than 1 minute, less than 24 hours); nothing in
     * this class enforces them.
     */
    public static String TIP_INIT_TIME = "00:00";
    public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
    public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
    public static String TIP_CLEAR_HISTORY = "清空搜索记录";

    public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
    public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";

    public static String TIP_PLAYING_NONE = "这里是显示正在播放的歌曲列表,先听首歌吧。";
    public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
    public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";

    public static String TIP_NIGHT_MODEL = "夜间模式";
    public static String TIP_DAY_MODEL = "日间模式";

    public static String TIP_NO_SDCARD = "未安装SD卡";
    public static String TIP_NO_SDCARD_INIT = "抱歉，儿歌多多无法正常启动，请检查您的SD卡。";
    public static String TIP_NO_SDCARD_PLAY = "抱歉，儿歌豆豆无法正常播放，请检查您的SD卡。";
    public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，儿歌豆豆无法正常下载，请检查您的SD卡。";
}
