/*
 * Gson adapter that maps a JSON string to a TabType via TabType.fromString. Config registers it
 * for every TabType field it parses.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.TabType;

import java.lang.reflect.Type;

public class TabTypeDeserializer implements JsonDeserializer<TabType> {

    @Override
    public TabType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive tabTypePrimitive = json.getAsJsonPrimitive();

            if (tabTypePrimitive.isString()) {
                return TabType.fromString(tabTypePrimitive.getAsString());
            }
        }

        // Non-string values end here, so a numeric or object tab type aborts the whole Config
        // parse.
        throw new JsonParseException("Wrong tab type");
    }
}
