/*
 * Carries one DuoWelTitleSkin object, set at construction and returned by getSkin.
 */
package com.melnodex.child.story.ui.args;

import com.melnodex.child.story.data.DuoWelTitleSkin;

/**
 * 皮肤封装
 */
public class SkinHolders {
    public static class SkinHolder {
        private DuoWelTitleSkin skin;

        public SkinHolder(DuoWelTitleSkin skin) {
            this.skin = skin;
        }

        public DuoWelTitleSkin getSkin() {
            return skin;
        }
    }

}
