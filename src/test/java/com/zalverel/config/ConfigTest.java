/*
 * Checks how Config reads a stored JSON config written in loose forms, and how a colour string
 * falls back to a default.
 */
package com.zalverel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.JsonParseException;
import com.zalverel.AppHost;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.type.NavigationType;
import com.zalverel.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loose forms the stored config JSON may take, and the colours read from it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @After
    public void tearDown() {
        Config.instance = null;
        AppHost.reset();
    }

    /**
     * Stores the JSON where the app keeps its config and clears the cached instance, so
     * Config.instance() builds a new one from it.
     */
    private static Config parse(String json) {
        AppPreferences.putValue("config", json);
        Config.instance = null;
        return Config.instance();
    }

    @Test
    public void lenientValuesAndEnumNames() {
        // Expected readings: "1" and 1 are true, "15.7" becomes 15, "" becomes 0, " Category " is
        // trimmed to CATEGORY, and the unknown "nope" falls back to LINK.
        Config c = parse("{\"rtl_text_enable\":\"1\",\"lock_orientation\":\"true\",\"cache_busting_enabled\":1,"
                + "\"cache_busting_interval\":\"15.7\",\"days_interval_rating_prompt\":\"\","
                + "\"horizontal_navigation\":[{\"label\":\"A\",\"type\":\" Category \"},{\"label\":\"B\",\"type\":\"nope\"}]}");
        assertTrue(c.rtlEnabled);
        assertFalse(c.lockOrientation); // only true, 1 and "1" are true
        assertTrue(c.cacheBustingEnabled);
        assertEquals(15, c.cacheBustingInterval);
        assertEquals(0, c.ratingPromptDaysInterval);
        assertEquals(NavigationType.CATEGORY, c.horizontalNavigation.get(0).type);
        assertEquals(NavigationType.LINK, c.horizontalNavigation.get(1).type);

        // An array where a flag is expected throws instead of being read leniently, and no
        // half-built config is cached.
        assertThrows(JsonParseException.class, () -> parse("{\"rtl_text_enable\":[1]}"));
        assertNull(Config.instance);
    }

    @Test
    public void colourFallback() {
        // Spaces around a valid colour are ignored; a bad hex digit, an empty string or null each
        // return the fallback.
        assertEquals(Color.RED, Utils.safeParseColor(" #FF0000 ", Color.BLACK));
        assertEquals(Color.BLACK, Utils.safeParseColor("#GG0000", Color.BLACK));
        assertEquals(Color.BLACK, Utils.safeParseColor("", Color.BLACK));
        assertEquals(Color.BLACK, Utils.safeParseColor(null, Color.BLACK));
    }
}
