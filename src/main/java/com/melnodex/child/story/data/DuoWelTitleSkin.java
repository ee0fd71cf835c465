/*
 * Holds a themed look for the welcome screen and title bar, read from a JSON object, together with
 * the window in which it applies. parse fills the colors, title type and status-bar theme, then
 * the version range, time range and excluded sources. mIsEnable checks that window against the
 * running build, the clock and the app's channel.
 */
package com.melnodex.child.story.data;

import android.graphics.Color;

import frame.core.common.utils.JsonUtils;
import base.core.lib.util.StringUtils;
import base.common.util.time.DateTime;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.base.util.AdGate;

import org.json.JSONObject;

public class DuoWelTitleSkin {

    private String mWelImgUrl;
    private int mGradeTextColor;
    private int mNavTextNormalColor;
    private int mNavTextSelectedColor;
    private int mAppTitleType;
    private int mTaoTextColor;
    private boolean mIsStatusLightTheme;

    private String mStartVer;
    private String mEndVer;
    private String mStartTime;
    private String mEndTime;
    private String mDisableSrc;

    /**
     * These defaults apply only to an instance built directly; parse overwrites every field.
     */
    public DuoWelTitleSkin(){
        mWelImgUrl = "";
        mGradeTextColor = 0;
        mNavTextNormalColor =0;
        mNavTextSelectedColor = 0;
        mAppTitleType=0;
        mTaoTextColor=0;
        mIsStatusLightTheme = true;

        mStartVer = "";
        mEndVer= "";
        mStartTime = "";
        mEndTime= "";
        mDisableSrc="";
    }

    public static DuoWelTitleSkin parse(JSONObject skinJson) {
        DuoWelTitleSkin skin = new DuoWelTitleSkin();

        skin.mWelImgUrl = JsonUtils.getString(skinJson,"welimg", "");
        // An empty or missing welimg means there is no skin at all, so null is returned and
        // callers must check for it.
        if(StringUtils.isEmpty(skin.mWelImgUrl))
            return null;

        // Missing color keys fall back to the listed hex defaults; a present but malformed color
        // string makes Color.parseColor throw, so parse does not return null in that case.
        skin.mGradeTextColor = Color.parseColor(JsonUtils.getString(skinJson,"grade", "#00d3de"));
        skin.mNavTextNormalColor = Color.parseColor(JsonUtils.getString(skinJson,"navnormal", "#5d646f"));
        skin.mNavTextSelectedColor = Color.parseColor(JsonUtils.getString(skinJson,"navselect", "#00d3de"));
        skin.mAppTitleType = JsonUtils.getInt(skinJson, "apptitle", 0);
        skin.mTaoTextColor = Color.parseColor(JsonUtils.getString(skinJson,"taocolor", "#00d3de"));
        // Only the value 1 selects the light status theme; a missing key or any other number gives
        // false.
        skin.mIsStatusLightTheme = JsonUtils.getInt(skinJson, "lighthheme", 0) == 1;

        skin.mStartVer = JsonUtils.getString(skinJson, "start_ver", "");
        skin.mEndVer = JsonUtils.getString(skinJson, "end_ver", "");
        skin.mStartTime = JsonUtils.getString(skinJson, "start_time", "");
        skin.mEndTime = JsonUtils.getString(skinJson, "end_time", "");
        skin.mDisableSrc = JsonUtils.getString(skinJson, "disable_src", "");

        return skin;
    }

    public int getAppTitleType(){
        return mAppTitleType;
    }

    public int getGradeTextColor(){
        return mGradeTextColor;
    }

    public int getNavTextNormalColor(){
        return mNavTextNormalColor;
    }

    public int getNavTextSelectedColor(){
        return mNavTextSelectedColor;
    }

    public boolean getStatusTheme(){
        return mIsStatusLightTheme;
    }

    public int getTaoTextColor(){
        return mTaoTextColor;
    }

    public String getWelImgUrl(){
        return mWelImgUrl;
    }

    public boolean mIsEnable()
    {
        // Versions are compared as strings, character by character, with AppConfig.VERSION_CODE;
        // an empty bound is open, and a build equal to either bound passes.
        if(!StringUtils.isEmpty(mStartVer) && mStartVer.compareTo(AppConfig.VERSION_CODE) > 0)
            return false;
        if(!StringUtils.isEmpty(mEndVer) && mEndVer.compareTo(AppConfig.VERSION_CODE) < 0)
            return false;

        // An empty start or end time leaves that side of the window open.
        DateTime now =  new DateTime();
        if(!StringUtils.isEmpty(mStartTime)){
            DateTime start =  new DateTime(mStartTime);
            if(start.after(now))
                return false;
        }
        if(!StringUtils.isEmpty(mEndTime)){
            DateTime end =  new DateTime(mEndTime);
            if(end.before(now))
                return false;
        }

        // With no disabled sources the skin is enabled; otherwise it is enabled only when
        // AdGate.containsChannel does not report the app's channel in mDisableSrc.
        return StringUtils.isEmpty(mDisableSrc) || !AdGate.containsChannel(AppConfig.UMENG_CHANNEL, mDisableSrc);
    }

}
