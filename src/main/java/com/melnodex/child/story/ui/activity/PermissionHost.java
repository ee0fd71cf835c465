package com.melnodex.child.story.ui.activity;

public interface PermissionHost {

    /**
     * 获取请求码
     */
    int getRequestCode();

    /**
     * 请求权限
     *
     * @param permissions 需要请求的权限
     * @param callback    请求权限后的回调
     */
    void requestPermissions(final String[] permissions, final DdFragmentActivity.PermissionCallback callback);

    /**
     * Called with true to show the host's menu and false to hide it.
     */
    void setMenuVisible(boolean visible);
}
