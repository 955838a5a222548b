/*
 * A lighter row for post lists, filled either straight from a cursor by column position or from a
 * full Post. When built from a Post, it keeps only the first image's URL and size.
 */
package com.zalverel.models;

import android.database.Cursor;

import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListFormat;

import java.util.Date;
import java.util.List;

public class PostListItem {

    public int id;
    public String title;
    public int comments_count;
    public String custom1;
    public String excerpt;
    public Date date;
    public String image_url;
    public int image_width;
    public int image_height;

    /**
     * The query must select id, title, comment count, custom1, excerpt, date text, image URL,
     * width and height in that order, because the values are read by index 0 to 8.
     */
    public PostListItem(Cursor cursor) {
        id = cursor.getInt(0);
        title = cursor.getString(1);
        comments_count = cursor.getInt(2);
        custom1 = cursor.getString(3);
        excerpt = cursor.getString(4);
        date = Post.getDateFromRawValue(cursor.getString(5));
        image_url = cursor.getString(6);
        image_width = cursor.getInt(7);
        image_height = cursor.getInt(8);
    }

    public PostListItem(Post post) {
        id = post.getId();
        title = post.getTitle();
        comments_count = post.getComments_count();
        custom1 = post.getCustom1();
        excerpt = post.getExcerpt();
        date = post.getDate();
        // Prefers the first image's big thumbnail. When that url is empty, it uses medium_large if
        // the list format is EXTENDED and that size exists, and otherwise medium. If no size is
        // found, image_url stays null and the sizes stay 0.
        Image.ImageStructure imageStructure = null;
        // A null image list, which the cursor-built Post has when no image URL was stored, leaves
        // the image fields unset, as does an empty list.
        if (post.getList_images() != null) {
            List<Image> images = post.getList_images();
            if (!images.isEmpty()) {
                Image image = images.get(0);

                // getLargestThumb never returns null and its url is never null, so this read needs
                // no check; the url is "" when no big thumbnail was set.
                if (!image.getLargestThumb().url.isEmpty()) {
                    imageStructure = image.getLargestThumb();
                } else {
                    boolean isExtended = PostSettings.instance().format == ListFormat.EXTENDED;
                    if (isExtended && image.getMediumLarge() != null) {
                        imageStructure = image.getMediumLarge();
                    } else if (image.getMedium() != null) {
                        imageStructure = image.getMedium();
                    }
                }

                if (imageStructure != null) {
                    image_url = imageStructure.url;
                    image_width = imageStructure.width;
                    image_height = imageStructure.height;
                }
            }
        }
    }
}
