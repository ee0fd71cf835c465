/*
 * Groups the three ListV1 lists of a search result, held under the keys list, story and nav, as
 * public fields that also have getters and setters. Each one stays null until it is set.
 */
package com.melnodex.child.story.api.bean;

import com.melnodex.child.story.api.parse.ListV1;

public class SearchResultBean {

    public ListV1 list;
    public ListV1 story;
    public ListV1 nav;

    public ListV1 getList() {
        return list;
    }

    public ListV1 getNav() {
        return nav;
    }

    public ListV1 getStory() {
        return story;
    }

    public void setList(ListV1 list) {
        this.list = list;
    }

    public void setNav(ListV1 nav) {
        this.nav = nav;
    }

    public void setStory(ListV1 story) {
        this.story = story;
    }
}
