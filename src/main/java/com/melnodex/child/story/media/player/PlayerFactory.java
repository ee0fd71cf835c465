/*
 * Hands out the shared PlayerManager singleton as a PlayerControl.
 */
package com.melnodex.child.story.media.player;

public class PlayerFactory {
    public static PlayerControl getPlayer(){
        return PlayerManager.getInstance();
    }
}
