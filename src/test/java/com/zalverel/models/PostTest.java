package com.zalverel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zalverel.AppHost;

import java.util.Date;

/** The post JSON the lists and the article read, and the age labels the lists show. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void parsesApiPost() throws Exception {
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
        assertEquals(0, p.getId());
        assertNull(p.getDate());
        assertFalse(p.isPostType());
    }

    @Test
    public void ageLabels() {
        long now = System.currentTimeMillis();
        assertEquals("", Post.setDateString(null));
        assertTrue(Post.setDateString(new Date(now - 3 * 3600_000L)).startsWith("3 "));
        assertTrue(Post.setDateString(new Date(now + 86400_000L)).matches("\\d\\d/\\d\\d/\\d\\d"));
    }
}
