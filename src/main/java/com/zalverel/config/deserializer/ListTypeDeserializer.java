/*
 * Gson adapter that maps a JSON string to a ListType via ListType.fromString. Config registers it
 * for every ListType field it parses.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.ListType;

import java.lang.reflect.Type;

public class ListTypeDeserializer implements JsonDeserializer<ListType> {

    @Override
    public ListType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive typePrimitive = json.getAsJsonPrimitive();

            if (typePrimitive.isString()) {
                return ListType.fromString(typePrimitive.getAsString());
            }
        }

        // Non-string values end here, so a numeric or object type aborts the whole Config parse.
        throw new JsonParseException("Wrong list type");
    }
}
