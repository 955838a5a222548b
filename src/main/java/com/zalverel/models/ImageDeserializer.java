/*
 * Gson deserializer that accepts an image size in any of three JSON shapes: an object with url,
 * width and height keys, a positional array, or a bare string. Every path starts from a fresh
 * structure with url "" and sizes 0. Any exception while reading is reported to Crashlytics and
 * swallowed, so the caller gets a structure back, possibly only partly filled. Post registers it
 * for the ImageStructure values its Gson reads, including those nested inside Image.
 */
package com.zalverel.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.tools.Crashlytics;

import java.lang.reflect.Type;

public class ImageDeserializer implements JsonDeserializer<Image.ImageStructure> {

    @Override
    public Image.ImageStructure deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Image.ImageStructure imageStructure = new Image.ImageStructure();
        try {
            if (json instanceof JsonObject) {
                JsonElement imgUrlElement = ((JsonObject) json).get(IMAGE_FIELDS.URL);

                // Missing keys keep the defaults, and a JSON null url becomes "".
                if (imgUrlElement != null) {
                    imageStructure.url = getNullAsEmptyString(imgUrlElement);
                }

                JsonElement widthElement = ((JsonObject) json).get(IMAGE_FIELDS.WIDTH);

                if (widthElement != null) {
                    // getAsInt throws on a non-numeric value, and the catch below then keeps
                    // whatever url was already set.
                    imageStructure.width = widthElement.getAsInt();
                }

                JsonElement heightElement = ((JsonObject) json).get(IMAGE_FIELDS.HEIGHT);

                if (heightElement != null) {
                    imageStructure.height = heightElement.getAsInt();
                }

            } else if (json instanceof JsonArray) {
                // array form: [url, width, height]
                imageStructure.url = getNullAsEmptyString(((JsonArray) json).get(0));
                // An array with fewer than three elements throws on this line or the next, leaving
                // the url set and the missing sizes at 0.
                imageStructure.width = ((JsonArray) json).get(1).getAsInt();
                imageStructure.height = ((JsonArray) json).get(2).getAsInt();

            } else if (json instanceof JsonPrimitive) {
                // a primitive "false" means there is no image
                if (!json.getAsString().equals("false")) {
                    // Any other primitive, such as a number, is taken as the url text.
                    imageStructure.url = json.getAsString();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return imageStructure;
    }


    private static String getNullAsEmptyString(JsonElement json) {
        return json.isJsonNull() ? "" : json.getAsString();
    }

    /**
     * Only URL is visible outside this package; WIDTH and HEIGHT are package-private.
     */
    public static class IMAGE_FIELDS {
        public static String URL = "url";

        static String WIDTH = "width";

        static String HEIGHT = "height";
    }
}
