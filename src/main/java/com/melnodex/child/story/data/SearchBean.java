/*
 * Search result row with name, artist, digest, count, a popularity string and a table id, plus a
 * toString that lists every field except digest.
 */
package com.melnodex.child.story.data;

/**
 * 搜索列表
 */
public class SearchBean {

    public String name;
    public String artist;
    public String digest;
    public int count;
    public String popularity;
    public int tableid;

    /**
     * Null strings print as "null".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("name = ");
        builder.append(name);
        builder.append("; artist = ");
        builder.append(artist);
        builder.append("; count = ");
        builder.append(count);
        builder.append("; popularity = ");
        builder.append(popularity);
        builder.append("; tableid = ");
        builder.append(tableid);
        builder.append(" ;");
        return builder.toString();
    }

}
