/*
 * Records and detects which other app led to this one being installed, using marker files in
 * app-specific external cache folders. prepareChannel creates an empty file named after a package
 * and a date three days ahead under this app's channels folder, and stores its expiry time in the
 * channelFlow preferences. getChannelFrom first purges expired markers. It then returns a source
 * cached in the channelFrom preferences or, failing that, scans other packages' cache folders for
 * a marker named after this app and caches any hit. One shared instance comes from getInstance.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 这里直接读取外部存储的文件去获取渠道信息
 *
 */

public class ChannelManager implements ChannelProvider {

	private final static String TAG = "ChannelUtilDefault";
	private final static String FLOW_PREFS = "channelFlow";
	private final static String FROM_PREFS = "channelFrom";
	private final int mExpiredFlowDays = 3;// 流向过期的时间
	/**
	 * 259,200,000 ms, that is three days, which fits in an int because 3*24*60*60*1000 stays below
	 * 2^31-1.
	 */
	private final int mExpireTime = mExpiredFlowDays*24*60*60*1000;

	// 对流向文件的一个版本号，每次更改流向文件，都必须在这里更新一下
	private static int version = 2;

	private static ChannelManager instance;
	
	/**
	 * Guards removeExpiredChannels so the purge runs at most once per instance.
	 */
	private boolean isRemovedFlow = false;
	
   private ChannelManager(){
    	
	}
	
	public static ChannelManager getInstance(){
		if(instance == null) instance = new ChannelManager();
		return instance;
	}
	

	/**
	 * 文件名格式：包名_yyyyMd
	 * 
	 * @param pkg
	 *            包名
	 * @param offset
	 *            文件名中的日期，与当前日期的偏移量，比如offset=-1，则文件名为昨天的日期。
	 */
	private String buildFileName(int offset, String pkg) {
		// Calendar months are zero-based, hence the +1, and nothing is zero-padded: for package p,
		// year Y, month 3 and day 14 the name is p_Y314. Adding the offset through Calendar rolls
		// correctly across month and year ends.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, offset);
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		long time = now.getTimeInMillis();

		StringBuilder sb = new StringBuilder();
		String name = pkg;
		sb.append(name).append("_");
		sb.append(year).append(month).append(day);
		return sb.toString();
	}

	private boolean isStorageMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the file already exists or was just created, and false if creation fails
	 * or throws; missing parent folders are created first.
	 */
	private boolean createFile(Context context, String dir, String name) {
		File cacheDir = context.getExternalCacheDir();
		File file = new File(dir, name);
		if (!file.getParentFile().exists()) {
			log("父文件夹不存在，创建");
			file.getParentFile().mkdirs(); // 创建父目录文件夹
		}
		try {
			if (file.exists()) {
				return true;
			} else {
				boolean ret = file.createNewFile();
				return ret;
			}
		} catch (Exception e) {
			return false;
		}
	}
	private void removeExpiredChannels(Context context) {
		if(isRemovedFlow) return;
		// Set before the work, so even a failed purge is not retried in this instance.
		isRemovedFlow = true;
		try{
			SharedPreferences channelPrefs = context.getSharedPreferences(
					FLOW_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = channelPrefs.edit();
			HashMap<String,Long> map = (HashMap<String , Long>)(channelPrefs.getAll());
			if(map == null) return;
			Set<Map.Entry<String,Long>> entries = map.entrySet();
			for(Map.Entry<String,Long> entry : entries){
				// Each value is the absolute expiry written by prepareChannel, its creation time
				// plus mExpireTime; every entry already past loses both its file and its key,
				// committed together below.
				if(System.currentTimeMillis() > entry.getValue()){
					deleteChannelFile(context,entry.getKey());
					editor.remove(entry.getKey());
				}
			}
			editor.commit();
		} catch (Exception e){
			log("删除过期的channel文件失败");
		}
	}

	/**
	 * 删除某一天的流向文件
     */
	private boolean deleteChannelFile(Context context, String file){
		// Without mounted storage nothing is deleted. A true result only means the target existed
		// as a regular file, since the result of delete is ignored.
		if(!isStorageMounted()){
			return false;
		}
		File cacheDir = context.getExternalCacheDir();
		String dir = cacheDir.getPath() + "/channels/";
		File target = new File(dir,file);
		log("要删除的文件是 " + target.getPath());
		if(!target.getParentFile().exists()){
			return false;
		}
		if( target.exists() && target.isFile() ){
			target.delete();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 在sdcard上查找渠道信息.
	 * @param context
	 * @param pkg
	 *            要查找的包名
	 * @param pkgs
	 *            所有的包名
	 */
	private String findChannelFrom(Context context, String pkg, List<String> pkgs) {
		// An empty candidate list yields an empty string, while unmounted storage yields null;
		// getChannelFrom treats both as not found through TextUtils.isEmpty.
		if (null == pkgs || 0 == pkgs.size()) {
			return "";
		}

		if (!isStorageMounted()) {
			return null;
		}

		// getChannelFrom passes null here, so the search is for markers named after this app; the
		// shuffle below reorders the caller's list in place.
		if (TextUtils.isEmpty(pkg)) {
			pkg = context.getPackageName();
		}

		// 随机所有得包名，让他们访问文件的次数基本相等
		Collections.shuffle(pkgs);

		// 看看当前得应用文件，最近是否复制过。
		for (int i = mExpiredFlowDays; i >= 0; i--) {
			// Offsets run from 3 down to 0 because prepareChannel names its marker three days
			// ahead. A marker made two days ago carries tomorrow's date, which offset 1 produces
			// today.
			String name = buildFileName(i, pkg);// 流向文件名
			log("fileName is: " + name );

			// 判断所有包中是否存在这个文件
			for (String aPkg : pkgs) {
				// Only candidates whose name contains one of two fixed substrings are checked.
				// Each candidate's cache path is derived by swapping this app's package name
				// inside its own external cache path for the candidate's.
				if(!TextUtils.isEmpty(aPkg) && (aPkg.contains("com.melnodex") || aPkg.contains("com.shoujiduoduo"))){
					String dir = context.getExternalCacheDir().getAbsolutePath()
							.replace(context.getPackageName(), aPkg)
							+ "/channels/" + name;
					log("得到的路径是" + dir);
					if (new File(dir).exists()) {
						// The first candidate holding the marker wins, so with several matches the
						// shuffle decides which one is returned.
						return aPkg;
					}
				}
			}
		}

		return "";
	}

	/**
	 * Both helpers write one value and commit synchronously, so it is stored before they return.
	 */
	public static void saveString(Context ctx, String fileName, String key,
			String val) {
		SharedPreferences userPrefs = ctx.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPrefs.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public static void saveLong(Context ctx, String fileName, String key, Long val) {
		SharedPreferences userPrefs = ctx.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPrefs.edit();
		editor.putLong(key, val);
		editor.commit();
	}



	@Override
	public void prepareChannel(Context context, String pkgName) {
		try {
			if (context == null) {
				return;
			}

			if (!isStorageMounted()) {
				return;
			}

			File cacheDir = context.getExternalCacheDir();
			String dir = cacheDir.getPath() + "/channels";
			// The offset 3 must agree with mExpiredFlowDays and mExpireTime, or the scan in
			// findChannelFrom misses the marker or the purge removes it early.
			String name = buildFileName(3, pkgName); //如果想修改expiretime，这里也要改一处
			log("dir: " + dir + " name: " + name);
			if (createFile(context, dir, name)) {
				// The marker name is the key and its absolute expiry the value, read back by
				// removeExpiredChannels.
				saveLong(context, FLOW_PREFS, name, System.currentTimeMillis() + mExpireTime);
				log("创建成功");
			}
		} catch (Exception e) {
			log("创建导流的channel文件失败");
		}
	}

	@Override
	public String getChannelFrom(Context context, List<String> knownMarkets) {
		// Bad arguments give null, which differs from the empty string returned when nothing is
		// found.
		if (context == null || knownMarkets == null || knownMarkets.size() == 0) {
			return null;
		}
		removeExpiredChannels(context);
		String from = "";
		try {
			SharedPreferences channelPrefs = context.getSharedPreferences(
					FROM_PREFS, Context.MODE_PRIVATE);

			// 先取Shared Preference里保存的来源信息
			from = channelPrefs.getString(FROM_PREFS, "");
			// 如果Shared Preference没有来源信息，则读取外部存储的文件
			if (TextUtils.isEmpty(from)) {
				// 这里查找的是流向文件，查找流入文件
				from = findChannelFrom(context, null, knownMarkets);
				// Only a non-empty result is cached, so a miss is searched again on the next call,
				// while a hit is served from the preferences on every later call.
				if(!TextUtils.isEmpty(from)){
					// 将找到的流量信息写入fromPrefs文件
					saveString(context, FROM_PREFS, FROM_PREFS, from);
				}
			}
		} catch (Exception e) {
			log("获取渠道信息失败");
		}

		return from;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Discards its message, so the log calls in this class have no effect.
	 */
	private static void log(String val){
	}

}
