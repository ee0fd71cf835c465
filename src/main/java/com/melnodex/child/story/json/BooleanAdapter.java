/*
 * Gson adapter that reads a Boolean from a JSON boolean, an integer (0 is false, any other value
 * such as 2 is true) or null. It writes booleans back as JSON true, false or null.
 */
package com.melnodex.child.story.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader reader) throws IOException {
        JsonToken type = reader.peek();

        switch (type){
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                // nextInt throws NumberFormatException for a non-integer number such as 1.5.
                return reader.nextInt() == 0 ? false : true;
            case NULL:
                reader.nextNull();
                return null;
            // Strings, arrays and objects are skipped and map to null.
            default:
                reader.skipValue();
                return null;
        }
    }
    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        if(value == null){
            writer.nullValue();
        }else {
            writer.value(value);
        }
    }
}
