/*
 * Gson adapter that maps a JSON string to an OpeningMethod via OpeningMethod.fromString. Config
 * registers it for every OpeningMethod field it parses.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.OpeningMethod;

import java.lang.reflect.Type;

public class OpeningMethodDeserializer implements JsonDeserializer<OpeningMethod> {

    @Override
    public OpeningMethod deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive openingMethodPrimitive = json.getAsJsonPrimitive();

            if (openingMethodPrimitive.isString()) {
                return OpeningMethod.fromString(openingMethodPrimitive.getAsString());
            }
        }

        // Numbers, booleans, arrays and objects end here and abort the whole Config parse.
        throw new JsonParseException("Wrong opening method");
    }
}
