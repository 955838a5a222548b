/*
 * Gson adapter that maps a JSON string to a NavigationType via NavigationType.fromString. Config
 * registers it for every NavigationType field it parses.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.NavigationType;

import java.lang.reflect.Type;

public class NavigationTypeDeserializer implements JsonDeserializer<NavigationType> {

    @Override
    public NavigationType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive navigationPrimitive = json.getAsJsonPrimitive();

            if (navigationPrimitive.isString()) {
                return NavigationType.fromString(navigationPrimitive.getAsString());
            }
        }

        // Numbers, booleans, arrays and objects end here and abort the whole Config parse.
        throw new JsonParseException("Wrong navigation type");
    }
}
