/*
 * Gson adapter that maps a JSON string to a CommentsSystem via CommentsSystem.fromString. Config
 * registers it for every CommentsSystem field in the stored configuration.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.CommentsSystem;

import java.lang.reflect.Type;

public class CommentsSystemDeserializer implements JsonDeserializer<CommentsSystem> {

    @Override
    public CommentsSystem deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive commentSystemPrimitive = json.getAsJsonPrimitive();

            if (commentSystemPrimitive.isString()) {
                return CommentsSystem.fromString(commentSystemPrimitive.getAsString());
            }
        }

        // A number, boolean, array or object ends here and aborts the whole Config parse.
        throw new JsonParseException("Wrong comments system");
    }
}
