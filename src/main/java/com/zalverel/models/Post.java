/*
 * A post or page record that can be built from a JSON object, from a database row, or by Gson
 * directly through the SerializedName keys. The JSON constructor reads plain fields with org.json.
 * It hands the images, categories and swipe values to a Gson instance that has DateDeserializer
 * and ImageDeserializer registered. The cursor constructor reads one stored image and loads the
 * categories from PostsEndpointTable by post id. Both constructors parse the date text through
 * getDateFromRawValue, which PostListItem also uses, and setDateString renders a date as a
 * relative label.
 */
package com.zalverel.models;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.data.database.model.Swipe;
import com.zalverel.sqlite.PostsEndpointTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.Crashlytics;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {

    @SerializedName("post_id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("comments-count")
    public int comments_count;

    @SerializedName("date")
    public Date date;

    @SerializedName("categories")
    public List<PostCategory> list_categories;

    @SerializedName("images")
    public List<Image> list_images;

    @SerializedName("post_type")
    public String type;

    @SerializedName("permalink")
    public String url;

    @SerializedName("swipe")
    public Swipe swipe;

    @SerializedName("custom1")
    private String custom1;

    @SerializedName("excerpt")
    private String excerpt;

    @SerializedName("sticky")
    public boolean sticky;

    /**
     * transient keeps this flag out of Java serialization and out of Gson, so it reads false after
     * deserialization.
     */
    private transient boolean is_favorite;

    public Post(JSONObject json_data) {
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
                .create();

        // This try covers title, content, permalink, date, images, categories and swipe. If one of
        // them is missing, the JSONException stops reading at that point: fields read before it
        // keep their values and the rest stay at their defaults.
        try {
            title = json_data.getString(POST_FIELDS.TITLE);
            content = json_data.getString(POST_FIELDS.CONTENT);
            url = json_data.getString(POST_FIELDS.PERMALINK);
            is_favorite = false;
            try {
                // A missing or non-numeric comments-count gives 0; the remaining fields are still
                // read.
                comments_count = json_data.getInt(POST_FIELDS.COMMENTS_COUNT);
            } catch (JSONException e) {
                e.printStackTrace();
                comments_count = 0;
            }
            try {
                // optInt gives 0 when post_id is missing or cannot be read as a number.
                id = json_data.optInt(POST_FIELDS.POST_ID);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                id = 0;
            }

            type = json_data.optString(POST_FIELDS.POST_TYPE);
            date = getDateFromRawValue(json_data.getString(POST_FIELDS.DATE));
            // getString returns the JSON text of the array, which Gson parses again into Image
            // objects, using ImageDeserializer for each size.
            list_images = gson.fromJson(json_data.getString(POST_FIELDS.IMAGES), new TypeToken<ArrayList<Image>>() {
            }.getType());
            list_categories = gson.fromJson(json_data.getString(POST_FIELDS.CATEGORIES), new TypeToken<ArrayList<PostCategory>>() {
            }.getType());
            swipe = gson.fromJson(json_data.getString(POST_FIELDS.SWIPE), new TypeToken<Swipe>() {
            }.getType());
            // A missing custom1 or excerpt becomes "", and a missing sticky flag reads as false.
            custom1 = json_data.optString(POST_FIELDS.CUSTOM1, "");
            excerpt = json_data.optString(POST_FIELDS.EXCERPT, "");
            sticky = json_data.optBoolean(POST_FIELDS.STICKY);

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the columns by the index constants of PostsTable, and opens PostsEndpointTable through
     * the given context to fetch the categories.
     */
    public Post(Cursor cursor, Context context) {
        id = cursor.getInt(PostsTable.NUM_COL_ID_POST);
        title = cursor.getString(PostsTable.NUM_COL_TITLE);
        content = cursor.getString(PostsTable.NUM_COL_CONTENT);
        url = cursor.getString(PostsTable.NUM_COL_PERMALINK);
        is_favorite = false;
        try {
            // If the cursor is not on a valid row, this read throws and the count falls back to 0.
            comments_count = cursor.getInt(PostsTable.NUM_COL_COMMENTS_COUNT);
        } catch (CursorIndexOutOfBoundsException e) {
            comments_count = 0;
            e.printStackTrace();
        }
        custom1 = cursor.getString(PostsTable.NUM_COL_CUSTOM1);
        excerpt = cursor.getString(PostsTable.NUM_COL_EXCERPT);
        // Stored as 1 or 0.
        sticky = cursor.getInt(PostsTable.NUM_COL_STICKY) == 1;

        date = getDateFromRawValue(cursor.getString(PostsTable.NUM_COL_DATE));
        type = cursor.getString(PostsTable.NUM_COL_TYPE);

        String image_url = cursor.getString(PostsTable.NUM_COL_IMAGES);

        int image_width = cursor.getInt(PostsTable.NUM_COL_IMAGES_WIDTH);
        int image_height = cursor.getInt(PostsTable.NUM_COL_IMAGES_HEIGHT);
        // A null or empty image URL leaves list_images null rather than an empty list.
        if (image_url != null && !image_url.equals("")) {
            list_images = new ArrayList<>();
            list_images.add(new Image(image_url, image_width, image_height));
        }
        list_categories = new ArrayList<>();
        PostsEndpointTable pet = new PostsEndpointTable(context);
        pet.open();
        // id must already be set here, because the categories are looked up by it; the table is
        // closed right after.
        list_categories = pet.getForPostId(this.id);
        PostsEndpointTable.close();
    }

    /**
     * True for any type other than "page"; a null type counts as not a post.
     */
    public boolean isPostType() {
        return this.type != null && !this.type.equals("page");
    }

    /**
     * Parses "yyyy-MM-dd kk:mm:ss" in the device's default zone with US formatting. Text that does
     * not match is logged and gives null.
     */
    static Date getDateFromRawValue(String date) throws NullPointerException{
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a relative label, checking the largest unit first. Years and months come from
     * calendar fields, while weeks, days, hours and minutes come from elapsed milliseconds. In a
     * plural template, _X_ is replaced by the count. A null date gives "".
     */
    public static String setDateString(Date date) {
        if (null != date) {
            Date currentDate = new Date();
            Calendar calendarPostDate = new GregorianCalendar();
            calendarPostDate.setTime(date);

            Calendar calendarNow = new GregorianCalendar();
            calendarNow.setTime(currentDate);

            long years_between = calendarNow.get(Calendar.YEAR) - calendarPostDate.get(Calendar.YEAR);
            long months_between = years_between * 12 + calendarNow.get(Calendar.MONTH) - calendarPostDate.get(Calendar.MONTH);
            long diff = currentDate.getTime() - date.getTime();

            long minutes = diff / DateUtils.MINUTE_IN_MILLIS;
            long hours = diff / DateUtils.HOUR_IN_MILLIS;
            long days = diff / DateUtils.DAY_IN_MILLIS;
            long weeks = days / 7;

            // A date later than now gives a negative difference and is shown with the absolute
            // "dd/MM/yy" pattern instead of a relative label.
            if (minutes < 0)
                return new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(date);
            if (years_between > 1)
                return AppResources.getString(R.string.years_ago).replace("_X_", years_between + "");
            // Calendar years can differ by 1 across New Year even when fewer than 12 months have
            // passed. For example, a post 16 days old from December gives years 1 and months 1
            // (1*12 + 0 - 11), skips to the checks below, and returns the weeks label with 2.
            if (years_between == 1 && months_between >= 12)
                return AppResources.getString(R.string.one_year_ago);
            if (months_between > 1)
                return AppResources.getString(R.string.months_ago).replace("_X_", months_between + "");
            // These extra tests keep a one-calendar-month gap of 30 days or less from being
            // labelled a month. For example, 10 days across a month boundary gives weeks 1, fails
            // this check, and ends at the one-week label.
            if (months_between == 1 && weeks != 1 && days > 30)
                return AppResources.getString(R.string.one_month_ago);

            if (weeks > 1)
                return AppResources.getString(R.string.weeks_ago).replace("_X_", weeks + "");
            if (weeks == 1 && days >= 7)
                return AppResources.getString(R.string.one_week_ago);
            if (days > 1)
                return AppResources.getString(R.string.days_ago).replace("_X_", days + "");
            if (days == 1 && hours >= 24)
                return AppResources.getString(R.string.one_day_ago);
            if (hours > 1)
                return AppResources.getString(R.string.hours_ago).replace("_X_", hours + "");
            if (hours == 1 && minutes >= 60)
                return AppResources.getString(R.string.one_hour_ago);
            if (minutes > 1)
                return AppResources.getString(R.string.minutes_ago).replace("_X_", minutes + "");

            // Reached for a gap of 0 or 1 minute, so anything under two minutes reads as one
            // minute.
            return AppResources.getString(R.string.one_minute_ago);
        }

        return "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public int getComments_count() {
        return comments_count;
    }

    public List<PostCategory> getList_categories() {
        return list_categories;
    }

    public String getCustom1() {
        return custom1;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public List<Image> getList_images() {
        return list_images;
    }

    /**
     * JSON keys read by the org.json constructor, matching the SerializedName values of the fields
     * above.
     */
    public static class POST_FIELDS {
        static String POST_ID = "post_id";

        static String TITLE = "title";

        static String CONTENT = "content";

        static String DATE = "date";

        static String COMMENTS_COUNT = "comments-count";

        static String CATEGORIES = "categories";
        static String IMAGES = "images";
        static String PERMALINK = "permalink";
        static String POST_TYPE = "post_type";
        static String SWIPE = "swipe";
        static String CUSTOM1 = "custom1";
        static String EXCERPT = "excerpt";
        static String STICKY = "sticky";

    }

    @Override
    public String toString() {
        return "Post [id=" + id + ", title=" + title + ", content=" + content
                + ", date=" + date + ", list_comments=" + list_categories
                + ", is_favorite=" + is_favorite + ", url=" + url
                + ", comments_count=" + comments_count + "]";
    }
}
