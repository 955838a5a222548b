/*
 * A page with nested sub-pages, built either from a database row or from a JSON object, with its
 * sub-pages held in list_children. Both of those builders read the children as a JSON array and
 * build each child through the JSON constructor, which recurses into that child's own children.
 * They keep only children whose title is non-empty and not the text "null", and tag each kept
 * child with list type "child". The JSON constructor keeps the raw array text in children_json,
 * and the cursor constructor parses the same kind of text from its children column. The
 * three-argument constructor parses nothing, so list_children and children_json stay null.
 */
package com.zalverel.models;

import android.database.Cursor;

import com.zalverel.network.ZalverelAPI;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.tools.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page {

    public int id = 0;
    public String link = "";
    private String ml_link = "";
    public String title = "";
    private String ml_image_url = "";
    private String list_type;
    public List<Page> list_children;
    private String children_json;


    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------
    public Page(Cursor cursor) {
        // Counts the accepted children; inserting at this position keeps them in array order,
        // exactly as appending would.
        int position = 0;
        this.list_children = new ArrayList<Page>();
        this.id = cursor.getInt(PagesTable.NUM_COL_ID_PAGE);
        this.title = cursor.getString(PagesTable.NUM_COL_TITLE);
        this.link = cursor.getString(PagesTable.NUM_COL_LINK);
        this.ml_link = cursor.getString(PagesTable.NUM_COL_ML_LINK);
        this.ml_image_url = cursor.getString(PagesTable.NUM_COL_ML_IMAGE_URL);
        this.list_type = cursor.getString(PagesTable.NUM_COL_LIST_TYPE);
        this.children_json = cursor.getString(PagesTable.NUM_COL_CHILDREN);

        if(children_json != null && !children_json.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(children_json);
                for(int i=0; i<jsonArray.length(); i++) {
                    Page child = null;
                    try {
                        // A child that fails to parse is logged and skipped, and the loop goes on
                        // with the next one.
                        child = new Page(jsonArray.getJSONObject(i));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    if(child != null && child.getTitle() != null && !child.getTitle().equals("") && !child.getTitle().equals("null")) {
                        child.setList_type(PAGE_FIELDS.LIST_TYPE_CHILD);
                        list_children.add(position, child);
                        position++;
                    }
                }
            } catch (JSONException e) {
                // Column text that is not a JSON array is logged and leaves list_children empty.
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws JSONException when id, title, link or ml_link is missing, or when id is present but
     * not an integer. org.json reads a JSON null as the text "null", which is why id and title are
     * compared against it.
     */
    public Page(JSONObject json_data) throws JSONException {
        int position = 0;
        this.list_children = new ArrayList<Page>();
        if(!json_data.getString(PAGE_FIELDS.PAGE_ID).equals("null")) {
            this.id = json_data.getInt(PAGE_FIELDS.PAGE_ID);
        }

        if(!json_data.getString(PAGE_FIELDS.TITLE).equals("null")) {
            this.title = json_data.getString(PAGE_FIELDS.TITLE);
        }

        this.link = json_data.getString(PAGE_FIELDS.LINK);

        // ml_image_url is optional, and both its absence and a JSON null give "".
        if(json_data.has(PAGE_FIELDS.ML_IMAGE_URL) && !json_data.getString(PAGE_FIELDS.ML_IMAGE_URL).equals("null")) {
            this.ml_image_url = json_data.getString(PAGE_FIELDS.ML_IMAGE_URL);
        } else {
            this.ml_image_url = "";
        }

        // Top-level pages get list type "", and the parent overwrites it with "child" for each
        // kept child.
        this.list_type = "";

        this.ml_link = json_data.getString(PAGE_FIELDS.ML_LINK);
        // Removes every backslash character from the link text.
        this.ml_link = this.ml_link.replace("\\", "");

        if(json_data.has(PAGE_FIELDS.CHILDREN)) {
            JSONArray jsonArray = json_data.getJSONArray(ZalverelAPI.JSON_FIELDS.CHILDREN);
            // Keeps the array text so getChildren_json can hand it back.
            children_json = jsonArray.toString();
            for(int i=0; i<jsonArray.length(); i++) {
                Page child = null;
                try {
                    child = new Page(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                if(child != null && child.getTitle() != null && !child.getTitle().equals("") && !child.getTitle().equals("null")) {
                    child.setList_type(PAGE_FIELDS.LIST_TYPE_CHILD);
                    list_children.add(position, child);
                    position++;
                }
            }
        } else {
            children_json = "";
        }
    }

    public Page(int id, String title, String list_type) {
        this.id = id;
        this.title = title;
        this.list_type = list_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMl_link() {
        return ml_link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMl_image_url() {
        return ml_image_url;
    }

    public String getList_type() {
        return list_type;
    }

    /**
     * Private because only the constructors mark children.
     */
    private void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public String getChildren_json() {
        return children_json;
    }

    /**
     * Key names read from the JSON, plus the list-type value given to children.
     */
    public static class PAGE_FIELDS {
        static String PAGE_ID = "id";
        static String TITLE = "title";
        static String LINK = "link";
        static String ML_LINK = "ml_link";
        static String ML_IMAGE_URL = "ml_image_url";
        static String CHILDREN = "children";
        static String LIST_TYPE_CHILD = "child";
    }

    @Override
    public String toString() {
        return "Page [id=" + id + ", link=" + link + ", ml_link=" + ml_link
                + ", title=" + title + ", ml_image_url=" + ml_image_url
                + ", list_type=" + list_type + "]";
    }
}
