/*
 * DuoMedia variant that reports its media type as Video.
 */
package com.melnodex.child.story.data;

public class DuoVideo extends DuoMedia {
    @Override
    public MediaType getMediaType() {
        return MediaType.Video;
    }
}
