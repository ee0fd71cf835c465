package com.melnodex.child.story.message;

/**
 * 观察者接口
 */
public interface Observer {
}
