/*
 * Holds a result's list, nav and ad lists, and the base getCdnHost returns null.
 */
package com.melnodex.child.story.api.parse;

public class IResult<T extends IListBean, U extends IListBean, V extends IListBean> {

    public V ad;
    public T list;
    public U nav;

    public String getCdnHost() {
        return null;
    }
}
