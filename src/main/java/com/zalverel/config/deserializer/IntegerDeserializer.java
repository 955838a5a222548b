/*
 * Lets Gson read loosely typed integer values from the config, for example numbers sent as text or
 * as booleans. Numbers go through Gson's own conversion. Booleans and strings are mapped by hand,
 * and any failure surfaces as a JsonParseException.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads numbers and numeric strings, with decimals truncated ("15", 15.7 and "15.7" give 15). An
 * empty string or false gives 0 and true gives 1. Other strings, arrays and objects throw.
 */
public class IntegerDeserializer implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive integerPrimitive = json.getAsJsonPrimitive();
            if (integerPrimitive.isNumber()) {
                // Gson's getAsInt on a number primitive drops the fraction, so 15.7 gives 15.
                return integerPrimitive.getAsInt();
            } else if (integerPrimitive.isBoolean()) {
                return integerPrimitive.getAsBoolean() ? 1 : 0;
            } else {
                // Surrounding spaces are removed first, so " 42 " gives 42 and a string of only
                // spaces counts as empty.
                String text = integerPrimitive.getAsString().trim();
                if (text.isEmpty()) {
                    return 0;
                }
                try {
                    // Parsing as a double first also accepts exponent forms: "1e3" gives 1000. The
                    // cast then truncates ("2.9" gives 2), clamps values outside the int range
                    // ("3000000000" gives 2147483647) and turns "NaN" into 0.
                    return (int) Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    throw new JsonParseException("Wrong integer: " + text, e);
                }
            }
        }
        throw new JsonParseException("Wrong integer");
    }
}
