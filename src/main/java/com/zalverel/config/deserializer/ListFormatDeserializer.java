/*
 * Gson adapter that maps a JSON string to a ListFormat via ListFormat.fromString. Config registers
 * it for every ListFormat field it parses.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.ListFormat;

import java.lang.reflect.Type;

public class ListFormatDeserializer implements JsonDeserializer<ListFormat> {

    @Override
    public ListFormat deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive formatPrimitive = json.getAsJsonPrimitive();

            if (formatPrimitive.isString()) {
                return ListFormat.fromString(formatPrimitive.getAsString());
            }
        }

        // Non-string values end here, so a numeric or object format aborts the whole Config parse.
        throw new JsonParseException("Wrong list format");
    }
}
