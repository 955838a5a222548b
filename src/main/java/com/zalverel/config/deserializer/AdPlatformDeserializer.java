/*
 * Gson adapter that turns a JSON string into an AdPlatform via AdPlatform.fromString. Config
 * registers it, so every AdPlatform field in the stored configuration is read this way.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.AdPlatform;

import java.lang.reflect.Type;

public class AdPlatformDeserializer implements JsonDeserializer<AdPlatform> {

    @Override
    public AdPlatform deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive platformPrimitive = json.getAsJsonPrimitive();

            if (platformPrimitive.isString()) {
                return AdPlatform.fromString(platformPrimitive.getAsString());
            }
        }

        // Numbers, booleans, arrays and objects all end here, so a non-string value aborts the
        // whole Config parse.
        throw new JsonParseException("Wrong platform");
    }
}
