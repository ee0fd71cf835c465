/*
 * A result made of three ListV1 lists; normalize lifts the paging data out of each one and skips
 * any that are null.
 */
package com.melnodex.child.story.api.parse;

public class ResultV1 extends IResult<ListV1, ListV1, ListV1> {
    public void normalize() {
        ListV1.normalizeItem(list);
        ListV1.normalizeItem(nav);
        ListV1.normalizeItem(ad);
    }
}
