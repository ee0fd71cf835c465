/*
 * Public-field holder for one category's id, name, type, key, digest and fetch type.
 */
package com.melnodex.child.story.data;

public class CategoryBean {
    public int mCatId;
    public String mName;
    public String mType;
    public String mKey;
    public String mDigest;
    public int mGetDataType;
}
