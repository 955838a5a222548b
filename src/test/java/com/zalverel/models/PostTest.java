/*
 * Checks how a Post is read from API JSON, how dates are shifted by the configured timezone, and
 * the age labels that Post.setDateString gives. Config is rebuilt from stored preferences where a
 * test needs a timezone, and tearDown clears it again.
 */
package com.zalverel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonPrimitive;
import com.zalverel.AppHost;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;

import java.time.Instant;
import java.util.Date;

/** The post JSON the lists and the article read, and the age labels the lists show. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @After
    public void tearDown() {
        Config.instance = null;
        AppHost.reset();
    }

    @Test
    public void parsesApiPost() throws Exception {
        // Date.getYear counts from 1900, so a 2024 date reads as 124.
        Post p = new Post(new JSONObject("{\"post_id\":7,\"title\":\"T\",\"content\":\"<p>c</p>\",\"permalink\":\"https://x/t\","
                + "\"comments-count\":3,\"post_type\":\"post\",\"date\":\"2024-05-01 10:20:30\",\"images\":[],"
                + "\"categories\":[{\"category_id\":2,\"name\":\"News\"}],\"swipe\":{},\"excerpt\":\"e\",\"sticky\":true}"));
        assertEquals(7, p.getId());
        assertEquals("https://x/t", p.getURL());
        assertEquals(3, p.getComments_count());
        assertEquals("News", p.getList_categories().get(0).name);
        assertTrue(p.sticky);
        assertTrue(p.isPostType());
        assertEquals(2024 - 1900, p.getDate().getYear());
    }

    @Test
    public void missingRequiredFieldKeepsLaterDefaults() throws Exception {
        Post p = new Post(new JSONObject("{\"title\":\"T\",\"content\":\"c\",\"permalink\":\"u\",\"post_id\":5}"));
        assertEquals(5, p.getId()); // no comment count is 0 comments, not the end of the post
        assertEquals(0, p.getComments_count());
        assertNull(p.getDate()); // the missing date ends the read: the fields after it keep their defaults
        assertNull(p.getList_images());
        // An empty string for the comment count reads as 0, and the read goes on to the date and
        // post type.
        p = new Post(new JSONObject("{\"title\":\"T\",\"content\":\"c\",\"permalink\":\"u\",\"post_id\":5,\"comments-count\":\"\","
                + "\"post_type\":\"post\",\"date\":\"2024-05-01 10:20:30\",\"images\":[],\"categories\":[],\"swipe\":{}}"));
        assertEquals(0, p.getComments_count());
        assertTrue(p.isPostType());
        assertEquals(2024 - 1900, p.getDate().getYear());
    }

    @Test
    public void configuredTimezoneOffsets() {
        // Each offset is in hours, with .5 meaning 30 minutes, and local time minus the offset
        // gives UTC. So "5.5" turns 10:20:30 into 04:50:30Z, and "-0.5" turns it into 10:50:30Z.
        String[][] cases = {{"5.5", "2024-05-01T04:50:30Z"}, {"3", "2024-05-01T07:20:30Z"}, {"-3.5", "2024-05-01T13:50:30Z"},
                {"-0.5", "2024-05-01T10:50:30Z"}, {"0", "2024-05-01T10:20:30Z"}};
        for (String[] c : cases) {
            // A config holding only the timezone is enough, because the deserializer reads the
            // offset from Config.
            AppPreferences.putValue("config", "{\"timezone\":\"" + c[0] + "\"}");
            Config.instance = null;
            // The deserializer is called directly with a null context; the configured offset is
            // expected to apply.
            Date d = new DateDeserializer().deserialize(new JsonPrimitive("2024-05-01 10:20:30"), Date.class, null);
            assertEquals(c[0], Instant.parse(c[1]), d.toInstant());
        }
    }

    @Test
    public void ageLabels() {
        long now = System.currentTimeMillis();
        // A missing date gives an empty label.
        assertEquals("", Post.setDateString(null));
        // Three hours ago gives a label that starts with the count "3 ".
        assertTrue(Post.setDateString(new Date(now - 3 * 3600_000L)).startsWith("3 "));
        // A future date does not get an age label; it is written as three two-digit groups
        // separated by slashes.
        assertTrue(Post.setDateString(new Date(now + 86400_000L)).matches("\\d\\d/\\d\\d/\\d\\d"));
    }
}
