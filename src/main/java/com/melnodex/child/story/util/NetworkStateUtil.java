/*
 * Caches the device's connectivity state in static volatile fields. register() hooks the single
 * receiver instance to connectivity broadcasts and does a first refresh. Each broadcast refreshes
 * the state on a pool thread and posts a BoolPair(connected, wifi) on EventBus when either value
 * changed. The query methods read the cached fields without refreshing, except checkConnected.
 * While override is on, isConnected and checkConnected report only the wifi flag.
 */
package com.melnodex.child.story.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.args.FlagHolders;

import org.greenrobot.eventbus.EventBus;

import base.common.app.log.Logger;
import base.core.lib.thread.ThreadPool;

public class NetworkStateUtil extends BroadcastReceiver {

	/**
	 * TYPE_ values index TYPE_LABELS, so they must stay 0 to 7 in this order.
	 */
	public static final int OPERATOR_UNKNOWN = 0;
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_2G = 1;
	public static final int TYPE_2_5G = 2;
	public static final int TYPE_2_75G = 3;
	public static final int TYPE_3G = 4;
	public static final int TYPE_3_5G = 5;
	public static final int TYPE_3G_3_5G = 6;
	public static final int TYPE_4G = 7;

    /**
     * Current network is GPRS
     */
    public static final int NETWORK_TYPE_GPRS = 1;

    /**
     * Current network is EDGE
     */
    public static final int NETWORK_TYPE_EDGE = 2;

    /**
     * Current network is UMTS
     */
    public static final int NETWORK_TYPE_UMTS = 3;

    /**
     * Current network is CDMA: Either IS95A or IS95B
     */
    public static final int NETWORK_TYPE_CDMA = 4;

    /**
     * Current network is EVDO revision 0
     */
    public static final int NETWORK_TYPE_EVDO_0 = 5;

    /**
     * Current network is EVDO revision A
     */
    public static final int NETWORK_TYPE_EVDO_A = 6;

    /**
     * Current network is 1xRTT
     */
    public static final int NETWORK_TYPE_1xRTT = 7;

    /**
     * Current network is HSDPA
     */
    public static final int NETWORK_TYPE_HSDPA = 8;

    /**
     * Current network is HSUPA
     */
    public static final int NETWORK_TYPE_HSUPA = 9;

    /**
     * Current network is HSPA
     */
    public static final int NETWORK_TYPE_HSPA = 10;

    /**
     * Current network is iDen
     */
    public static final int NETWORK_TYPE_IDEN = 11;

    /**
     * Current network is EVDO revision B
     */
    public static final int NETWORK_TYPE_EVDO_B = 12;

    /**
     * Current network is LTE
     */
    public static final int NETWORK_TYPE_LTE = 13;

    /**
     * Current network is eHRPD
     */
    public static final int NETWORK_TYPE_EHRPD = 14;

    /**
     * Current network is HSPA+
     */
    public static final int NETWORK_TYPE_HSPAP = 15;


	// indexed by subtype: {TYPE_*, NETWORK_TYPE_*}
	private static final int[][] SUBTYPE_LEVELS = new int[][] {
		{TYPE_UNKNOWN, 0}, 					// UNKNOWN           0
		{TYPE_2_5G, NETWORK_TYPE_GPRS}, 	// GPRS              1
		{TYPE_2_75G, NETWORK_TYPE_EDGE}, 	// EDGE              2
		{TYPE_3G, NETWORK_TYPE_UMTS}, 		// UMTS              3
		{TYPE_2G, NETWORK_TYPE_CDMA}, 		// CDMA              4
		{TYPE_3G, NETWORK_TYPE_EVDO_0}, 	// EVDO_0            5
		{TYPE_3_5G, NETWORK_TYPE_EVDO_A} ,	// EVDO_A            6
		{TYPE_2G, NETWORK_TYPE_1xRTT}, 		// 1xRTT             7
		{TYPE_3_5G, NETWORK_TYPE_HSDPA}, 	// HSDPA             8
		{TYPE_3_5G, NETWORK_TYPE_HSUPA}, 	// HSUPA             9
		{TYPE_3G, NETWORK_TYPE_HSPA}, 		// HSPA              10
		{TYPE_2G, NETWORK_TYPE_IDEN}, 		// IDEN              11
		{TYPE_3G_3_5G, NETWORK_TYPE_EVDO_B}, // EVDO_B           12
		{TYPE_4G, NETWORK_TYPE_LTE},        // LTE               13
        {TYPE_3G, NETWORK_TYPE_EHRPD},		// EHRPD             14
        {TYPE_3G, NETWORK_TYPE_HSPAP},		// HSPA+             15
	};
	/**
	 * Indexed by TYPE_ values. For example, an LTE subtype 13 maps to row {TYPE_4G, 13}, which
	 * gives type 7 and the label " 4G " with its padding spaces.
	 */
	private static final String[] TYPE_LABELS = new String[] {
		"UNKNOWN",
		" 2G ",
		"2.5G",
		"2.75G",
		" 3G ",
		"3.5G",
		"3G-3.5G",
		" 4G "
	};
	/**
	 * A single shared instance, so unregister removes the same object that register added.
	 */
	private   static NetworkStateUtil receiver = new NetworkStateUtil();
	/**
	 * Written on a pool thread and read from any thread; each field is volatile on its own, and no
	 * lock ties a group of them together.
	 */
	private static volatile int networkType = 0;
	private static volatile int signalLevel = 0;
	private static volatile String typeLabel = "UNKNOWN";
	private static volatile String networkName = "None";
	private static volatile boolean wifi = false;
	private static volatile boolean connected = false;
	private static boolean registered;
	private static String LOG_TAG = "NetworkStateUtil";
	/**
	 * A boxed Boolean that is unboxed on every check; it is only set through setOverride.
	 */
	private static Boolean overrideEnabled = false;

    public static String getNetworkName() {
        return networkName;
    }
	public static boolean isOverride() {
		return overrideEnabled;
	}

	public static int getNetworkType() {
		return networkType;
	}

	public static void refreshState(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return;
		}

		NetworkInfo[] networkInfos = null;
		try {
			// If this throws, the failure is logged, networkInfos stays null and the state falls
			// through to disconnected.
			networkInfos = cm.getAllNetworkInfo();
		} catch (Exception e) {
			Logger.e(LOG_TAG, e);
		}

		if (networkInfos != null) {
			for (int i = 0; i < networkInfos.length; ++i) {
				// The first connected entry in the manager's order decides the state; later
				// entries are not looked at.
				if (networkInfos[i].isConnected()) {
					networkName = networkInfos[i].getTypeName();
					if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
						typeLabel = "WIFI";
						wifi = true;
						connected = true;
                        // The wifi path leaves networkType and signalLevel at their values from
                        // the last mobile refresh.
                        return;
					} else if (networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						int subType = networkInfos[i].getSubtype();
						if (subType < SUBTYPE_LEVELS.length) {
							// getExtraInfo() can return null, which replaces the type name set
							// just above.
							networkName = networkInfos[i].getExtraInfo();
							networkType = SUBTYPE_LEVELS[subType][0];
							signalLevel = SUBTYPE_LEVELS[subType][1];
							typeLabel = TYPE_LABELS[networkType];
							wifi = false;
							connected = true;
                            return;
                        } else {
                            networkType = 0;
                            typeLabel = "UNKNOWN";
                            wifi = false;
                            connected = true;
                            return;
                        }
                    } else {
                        typeLabel = "UNKNOWN";
                        wifi = false;
                        connected = true;
                        return;
                    }
                }
            }
		}

		// Reached with no connected entry or no list; only these two flags reset, and the name and
		// label keep their old values.
		connected = false;
		wifi = false;
	}

	public static String getNetworkLabel() {
		return typeLabel;
	}

	public static int getSignalLevel() {
		return signalLevel;
	}

	/**
	 * A registration failure is swallowed and leaves registered false, but the refresh still runs
	 * so the cached state is filled either way.
	 */
	public static void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			App.getInstance().getApplicationContext().registerReceiver(receiver, filter);
			registered = true;
		} catch (Exception e) {
		}
        refreshState(App.getInstance().getApplicationContext());
    }
    public static boolean isThreeG(){
        // Matches exactly TYPE_3G; the 3.5G and 3G-3.5G types do not count.
        return isConnected() && getNetworkType() == TYPE_3G;
    }
    public static boolean isThreeOrFourG(){
        return isConnected() && ( getNetworkType() == TYPE_3G || getNetworkType() == TYPE_4G);
    }
    public static boolean isFourG(){
        return isConnected() && getNetworkType() == TYPE_4G;
    }

	//这个方法快
	public static boolean isConnected()
	{
		// With override on, a mobile-only connection reads as disconnected.
		if (overrideEnabled) {
			return wifi;
		}
		return connected;
	}

    //这个方法快
    public static boolean hasConnection() {
        // Ignores the override, unlike isConnected.
        return connected;
    }

    public static boolean isMobileNetwork()
    {
        return isConnected() && !isWifi();
    }

    //这个方法会先刷新网络状态
	public static boolean checkConnected()
	{
		if (overrideEnabled) {
			return wifi;
		}

		// Refreshes synchronously on the caller's thread.
		refreshState(App.getInstance().getApplicationContext());
		return connected;
	}

	public static boolean isWifi() {
		return isConnected() && wifi;
	}

	public static boolean isFastNetwork() {
		return isWifi() || isThreeOrFourG();
	}

	public static void unregister() {
		// Unregisters only after a successful register, so a second call does nothing.
		if (registered) {
			try {
				App.getInstance().getApplicationContext().unregisterReceiver(receiver);
			} catch (Exception e) {
			}
			registered = false;
		}
	}

	public static void setOverride(boolean overrideEnabled) {
		NetworkStateUtil.overrideEnabled = overrideEnabled;
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		// The refresh runs off the broadcast thread. The old values are captured before it so the
		// event fires only when connected or wifi flips; a change such as 3G to 4G posts nothing.
		ThreadPool.runThread(ThreadPool.ThreadPriority.NORMAL, new Runnable()
		{
			@Override
			public void run()
			{
				boolean oldConnected = connected;
				boolean oldWifi = wifi;
				refreshState(context);
				if (oldConnected != connected || oldWifi != wifi) {
					EventBus.getDefault().post(new FlagHolders.BoolPair(connected, wifi));
				}
			}
		});
	}

}
