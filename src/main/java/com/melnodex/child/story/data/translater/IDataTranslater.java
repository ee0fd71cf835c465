/*
 * Converts raw bytes into typed data, and to and from cache bytes.
 */
package com.melnodex.child.story.data.translater;

/**
 * 数据翻译接口，仅提供接口函数。
 */
public interface IDataTranslater<T> {

	public TransResult<T> getData(byte[] data);

	public T readCache(byte[] data);

	public byte[] writeCache(T t);
}
