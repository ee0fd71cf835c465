/*
 * None of the nested classes has fields or methods, so instances differ only by their type.
 */
package com.melnodex.child.story.ui.args;

/**
 * 起标志作用的空类
 */
public class EmptyMarkers {
    public static class ToggleDrawerEvent {
    }

    public static class EmptyMarkerB {
    }

    public static class EmptyMarkerC {
    }
    public static class CloseDrawerEvent {
    }

}
