/*
 * Carries one Playlist object, set at construction and returned by getItem.
 */
package com.melnodex.child.story.ui.args;

import com.melnodex.child.story.media.playlist.Playlist;

/**
 * 封装媒体类  播控相关
 */
public class MediaHolders {

    public static class MediaItemHolder {
        private Playlist item;

        public MediaItemHolder(Playlist itemList) {
            this.item = itemList;
        }

        public Playlist getItem() {
            return item;
        }
    }

}
