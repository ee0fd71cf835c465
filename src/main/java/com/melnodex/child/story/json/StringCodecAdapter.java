/*
 * Gson serializer and deserializer that carry a value as one JSON string. Reading hands the
 * element's string form to the supplied codec's deserialize. Writing calls serialize on the value
 * itself when it implements StringCodable, and returns null otherwise. The codec is therefore used
 * only for reading.
 */
package com.melnodex.child.story.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class StringCodecAdapter<E> implements JsonSerializer<E>, JsonDeserializer<E> {

	private StringCodable<E> codec;

	public StringCodecAdapter(StringCodable<E> codec) {
		this.codec = codec;
	}

	@Override
	public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json != null) {
			return codec.deserialize(json.getAsString());
		}
		return null;
	}

	@Override
	public JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
		if (src != null && src instanceof StringCodable) {
			return new JsonPrimitive(((StringCodable<?>) src).serialize());
		}
		return null;
	}
}
