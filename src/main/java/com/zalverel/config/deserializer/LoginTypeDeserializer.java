/*
 * Gson adapter for LoginType. When PianoClient reports it is enabled, it swaps the two plain login
 * types for their OAuth counterparts.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalverel.config.type.LoginType;
import com.zalverel.tools.PianoClient;

import java.lang.reflect.Type;

public class LoginTypeDeserializer implements JsonDeserializer<LoginType> {

    @Override
    public LoginType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            // There is no isString check, so any primitive is read as text. A number 2 reaches
            // fromString as "2".
            LoginType loginType = LoginType.fromString(json.getAsJsonPrimitive().getAsString());

            // Checked each time a value is parsed, so the result reflects the client state when
            // Config is first loaded, and that result is cached with it.
            if (!PianoClient.isEnabled()) {
                return loginType;
            }

            // With Piano enabled, plain login types are served through OAuth
            if (loginType == LoginType.LOGIN) {
                return LoginType.OAUTH;
            }

            if (loginType == LoginType.LOGIN_SUBSCRIPTION) {
                return LoginType.OAUTH_SUBSCRIPTION;
            }

            // Every type other than LOGIN and LOGIN_SUBSCRIPTION passes through unchanged.
            return loginType;
        }

        throw new JsonParseException("Wrong login type");
    }
}
