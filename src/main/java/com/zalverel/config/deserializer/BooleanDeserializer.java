/*
 * Lenient Gson adapter for boolean and Boolean values. It accepts real JSON booleans as well as
 * the numeric and string flags 1 and "1".
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive booleanPrimitive = json.getAsJsonPrimitive();

            if (booleanPrimitive.isBoolean()) {
                return booleanPrimitive.getAsBoolean();

            } else if (booleanPrimitive.isNumber()) {
                // Only exactly 1 is true; 0 and 2 both give false.
                return booleanPrimitive.getAsInt() == 1;

            } else if (booleanPrimitive.isString()) {
                // Only the literal "1" counts, so "true" or "yes" give false.
                return "1".equals(booleanPrimitive.getAsString());
            }
        }

        // Objects and arrays are rejected, which aborts the whole Config parse.
        throw new JsonParseException("Wrong boolean");
    }
}
