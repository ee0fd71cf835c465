/*
 * DuoMedia variant that reports its media type as Audio.
 */
package com.melnodex.child.story.data;

public class DuoAudio extends DuoMedia {
    @Override
    public MediaType getMediaType() {
        return MediaType.Audio;
    }
}
