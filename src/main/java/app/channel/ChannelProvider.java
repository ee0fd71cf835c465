/*
 * Contract for preparing channel markers, which may be slow, and quickly reporting which known
 * market an install came from.
 */
package app.channel;

import android.content.Context;

import java.util.List;

public interface ChannelProvider {
    /**
     * 准备channel信息，这一步是可以进行耗时操作
     */
    public void prepareChannel(Context context, String packageName);

    /**
     * 获取应用市场来源信息。这一步需要尽量快。
     * @param knownMarkets 已知的应用市场
     */
    public String getChannelFrom(Context context, List<String> knownMarkets);
}
