/*
 * Contract for a type that converts itself to and from a single string.
 */
package com.melnodex.child.story.json;

public interface StringCodable<E> {
	String serialize();
	E deserialize(String str);
}
