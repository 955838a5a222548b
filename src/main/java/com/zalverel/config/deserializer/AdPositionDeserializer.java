/*
 * Gson adapter that turns a JSON string into an AdPosition via AdPosition.fromString. Config
 * registers it for every AdPosition field in the stored configuration.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.AdPosition;

import java.lang.reflect.Type;

public class AdPositionDeserializer implements JsonDeserializer<AdPosition> {

    @Override
    public AdPosition deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive positionPrimitive = json.getAsJsonPrimitive();

            if (positionPrimitive.isString()) {
                return AdPosition.fromString(positionPrimitive.getAsString());
            }
        }

        // Any non-string value, such as a number or an object, ends here and aborts the whole
        // Config parse.
        throw new JsonParseException("Wrong platform");
    }
}
