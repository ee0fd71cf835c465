/*
 * Supplies an exit-prompt ad, each pairing an image with an app package name. init reads the
 * server's enable flag and signature and first loads any list cached in preferences. It downloads
 * a fresh list only when the signatures differ and no download has started yet. Both the cached
 * JSON and the downloaded JSON go through dealData, which caches the raw JSON again, records its
 * signature and appends valid entries to mAdList. getQuitAd prefers ads whose app is not installed
 * and picks one at random, and every public path first checks enable().
 */
package com.melnodex.child.story.data.mgr;

import app.util.PrefsUtils;
import app.util.SystemUtils;
import frame.core.common.utils.JsonUtils;
import base.core.lib.util.StringUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.IParseByJson;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.request.ContentRequests;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/* 处理退出提示广告
 * */
public class QuitAdMgr {
    public class QuitAd {
        public String Img;
        public String PackageName;
    }

    private boolean mAdEnable = false;

    private static QuitAdMgr mIns = new QuitAdMgr();

    private DuoList<QuitAd> mAdList = new DuoList<QuitAd>();

    private String KEY_SP_QUIT_AD_LIST = "key_sp_quit_ad_list";

    /**
     * Signature of the last list handled; init compares it with the server's signature to decide
     * whether to download.
     */
    private String mSig = "";

    /**
     * One-shot guards: the local cache is read once, and the request is issued at most once per
     * instance even if it fails.
     */
    private boolean mHasReadLocal = false;
    private boolean mHasDown = false;

    private void dealData(JSONObject root) {
        if (root == null) {
            return;
        }
        String save = root.toString();
        // The raw JSON is stored before parsing, so readLocal can rebuild the list from it on a
        // later run.
        PrefsUtils.putString(KEY_SP_QUIT_AD_LIST, save);

        mSig = JsonUtils.getString(root, "sig", "");
        DuoList<QuitAd> list = JsonListParser.parse(root, "list", new IParseByJson<QuitAd>() {

            @Override
            public QuitAd parse(JSONObject json) throws JSONException {
                if (json == null) {
                    return null;
                }
                QuitAd ad = new QuitAd();
                ad.Img = JsonUtils.getString(json, "pic", "");
                ad.PackageName = JsonUtils.getString(json, "pkg", "");
                // An entry lacking either pic or pkg is dropped.
                if (!StringUtils.isEmpty(ad.Img) && !StringUtils.isEmpty(ad.PackageName)) {
                    return ad;
                }
                return null;
            }

            @Override
            public JSONObject serialize(QuitAd bean) {
                return null;
            }
        });
        // Appends rather than replaces, so the cached list and a later download both end up in
        // mAdList.
        mAdList.addAll(list);
    }

    public static QuitAdMgr getIns() {
        return mIns;
    }

    private void readLocal() {
        if (mHasReadLocal) {
            return;
        }
        mHasReadLocal = true;
        String saved = PrefsUtils.getString(KEY_SP_QUIT_AD_LIST);
        if (!StringUtils.isEmpty(saved)) {
            try {
                JSONObject dataRoot = new JSONObject(saved);
                dealData(dataRoot);
            } catch (Exception e) {
            }
        }
    }

    public QuitAd getQuitAd() {
        if (!enable()) {
            return null;
        }
        if (mAdList == null || mAdList.size() == 0) {
            return null;
        }
        DuoList<QuitAd> retList = new DuoList<QuitAd>();
        for (QuitAd ad : mAdList) {
            if (ad == null || StringUtils.isEmpty(ad.PackageName)) {
                continue;
            }
            // Ads for apps not yet installed are preferred; if every app is installed, the
            // fallback below picks from the full list.
            if (!SystemUtils.isAppInstalled(App.getContext(), ad.PackageName)) {
                retList.add(ad);
            }
        }
        if (retList.size() > 0) {
            // Math.random() is in [0,1), so the index stays in range: with 3 candidates and 0.7
            // the index is 2.
            int index1 = (int) (Math.random() * retList.size());
            return retList.get(index1);
        }
        int index = (int) (Math.random() * mAdList.size());
        return mAdList.get(index);
    }

    public void init(JSONObject json, boolean isRefresh) {
        if (json == null) {
            return;
        }
        // Only an enable value of exactly 1 turns the flag on.
        mAdEnable = 1 == JsonUtils.getInt(json, "enable", 0);
        if (!enable()) {
            return;
        }

        String sig = JsonUtils.getString(json, "sig", "");
        // The cached list is loaded before the comparison, so mSig holds the locally stored
        // signature.
        readLocal();
        // A matching signature means the cached list is current, so no request is made.
        if (sig.equals(mSig)) {
            return;
        }

        if (mHasDown) {
            return;
        }
        mHasDown = true;
        // The request runs on an IO thread, while parsing and the list update happen on the main
        // thread.
        ContentRequests.getQuitAd().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable c) {
            }

            @Override
            public void onNext(ResponseBody t) {
                if (t == null) {
                    return;
                }
                try {
                    // The body bytes are decoded with the platform default charset.
                    JSONObject json = new JSONObject(new String(t.bytes()));
                    dealData(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private boolean enable() {
        return false;
    }
}
