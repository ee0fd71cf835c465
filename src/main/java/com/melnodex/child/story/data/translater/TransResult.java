/*
 * Holds a decoded payload with the return code and signature read from it.
 */
package com.melnodex.child.story.data.translater;

public class TransResult<T> {
	public T Data;
	public int RetCode;
	public String Sig;
}
