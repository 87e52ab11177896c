/*
 * Gives one Post class three jobs. Gson fills it from the server's JSON by field name, savePost
 * writes it as a Posts row, and getArrayList rebuilds Posts from a cursor by column index.
 * getPostsFromURL joins these: it fetches posts, saves each one, and records in PrefUtils the
 * first post's creation time and the time of the fetch. The nested Blog is stored as JSON text and
 * parsed back when read.
 */
package in.veldero.vayanashala.Objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;

import in.veldero.sharksdk.Network.GetRequest;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row model for the Posts table and the JSON shape returned by the server for a post.
 */
public class Post {
    public static String TABLE_NAME = "Posts";

    /**
     * The local SQLite row id, which SQLite assigns. It is not the server id held in the _id
     * field.
     */
    public static String KEY_ROWID = "_id";
    public static String COLUMN_ID = "postServerId";
    public static String COLUMN_POSTID = "postId";
    public static String COLUMN_TITLE = "title";
    public static String COLUMN_CONTENT = "content";
    public static String COLUMN_URL = "url";
    public static String COLUMN_IMAGE = "image";
    public static String COLUMN_BLOGGER = "blogger";
    public static String COLUMN_CREATEDON = "createdOn";
    public static String COLUMN_UPDATEDON = "updatedOn";
    public static String COLUMN_ISFAV = "isFav";

    /**
     * postId is UNIQUE, so saving a known post fails and keeps its server id and favourite mark.
     * The blogger column holds the Blog as Gson JSON.
     */
    public static String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( " + KEY_ROWID + " INTEGER  PRIMARY KEY , "
            + COLUMN_ID + " TEXT , "
            + COLUMN_POSTID + " TEXT NOT NULL UNIQUE , "
            + COLUMN_TITLE + " TEXT , "
            + COLUMN_CONTENT + " TEXT , "
            + COLUMN_URL + " TEXT , "
            + COLUMN_IMAGE + " TEXT , "
            + COLUMN_BLOGGER + " TEXT NOT NULL , "
            + COLUMN_CREATEDON + " TEXT , "
            + COLUMN_UPDATEDON + " TEXT , "
            + COLUMN_ISFAV + " NUMBER  );";

    /**
     * Order here must match the indexes read in getArrayList.
     */
    public static String[] columns = new String[]{
            KEY_ROWID, COLUMN_ID, COLUMN_POSTID, COLUMN_TITLE, COLUMN_CONTENT, COLUMN_URL, COLUMN_IMAGE, COLUMN_BLOGGER, COLUMN_CREATEDON, COLUMN_UPDATEDON, COLUMN_ISFAV
    };
    /**
     * Gson fills this from the JSON key "_id", so it holds the server's id. savePost writes it to
     * COLUMN_ID, not to KEY_ROWID.
     */
    String _id;
    String postId;
    String title;
    String content;
    String url;
    String image;
    /**
     * A nested object in the server JSON. It is stored in a text column as Gson JSON and parsed
     * back into Blog in getArrayList.
     */
    Blog blogger;
    String createdOn;
    String updatedOn;
    boolean isFav;

    /**
     * Leaves KEY_ROWID out so SQLite assigns it, and returns whatever DatabaseHelper.savePost
     * reports for the insert. Each call opens a new DatabaseHelper.
     */
    public long savePost(Context context) {

        ContentValues cv = new ContentValues();

        cv.put(COLUMN_ID, _id);
        cv.put(COLUMN_POSTID, postId);
        cv.put(COLUMN_TITLE, title);
        cv.put(COLUMN_CONTENT, content);
        cv.put(COLUMN_URL, url);
        cv.put(COLUMN_IMAGE, image);
        // Gson writes a null blogger as the text null, which meets NOT NULL. getArrayList then
        // reads that text back as a null Blog.
        cv.put(COLUMN_BLOGGER, new Gson().toJson(blogger));
        cv.put(COLUMN_CREATEDON, createdOn);
        cv.put(COLUMN_UPDATEDON, updatedOn);
        // Stored as a number, for example true as 1 and false as 0. getArrayList reads any value
        // above 0 as a favourite.
        cv.put(COLUMN_ISFAV, isFav ? 1 : 0);

        DatabaseHelper data = new DatabaseHelper(context);
        return data.savePost(cv);
    }

    /**
     * Reads every row after the cursor's current position by fixed index. The cursor must
     * therefore be queried with the columns array, and a fresh cursor gives all rows. Index 0, the
     * local row id, is skipped, so a Post built here does not carry it. The cursor is not closed
     * here; the caller still owns it.
     */
    public static List<Post> getArrayList(Cursor c) {
        List<Post> arrayList = new ArrayList<>();

        Gson gson = new Gson();

        // moveToNext returns false on an empty cursor, so no rows gives an empty list, not null.
        while (c.moveToNext()) {

            Post post = new Post();

            post.set_id(c.getString(1));
            post.setPostId(c.getString(2));
            post.setTitle(c.getString(3));
            post.setContent(c.getString(4));
            post.setUrl(c.getString(5));
            post.setImage(c.getString(6));
            post.setBlogger(gson.fromJson(c.getString(7), Blog.class));
            post.setCreatedOn(c.getString(8));
            post.setUpdatedOn(c.getString(9));
            // 1 reads as true and 0 as false.
            post.setFav(c.getInt(10) > 0);

            arrayList.add(post);

        }

        return arrayList;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Blog getBlogger() {
        return blogger;
    }

    public void setBlogger(Blog blogger) {
        this.blogger = blogger;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    /**
     * Downloads posts from data.response, saves each, and records the first post's creation time
     * as the latest seen.
     */
    public static Post[] getPostsFromURL(Context context, String URL) {
        Gson gson = new Gson();
        Post[] posts = null;
        try {
            // Expects a body shaped like {"data": {"response": [ ... ]}}. A missing data or
            // response key throws JSONException before posts is assigned, so the method then
            // returns null.
            JSONObject jDetails = GetRequest.execute(URL, null);

            JSONArray jPosts = jDetails.getJSONObject("data").getJSONArray("response");

            // Logs the whole response array under the tag "Posts", however long it is.
            Log.d("Posts", jPosts.toString());
            // Gson matches JSON keys to the field names above. Renaming a field therefore stops
            // that value from loading.
            posts = gson.fromJson(jPosts.toString(), Post[].class);

            // Saved one by one. A post whose postId is already stored is rejected by the UNIQUE
            // constraint, and the loop goes on to the next.
            for (Post post : posts) {
                post.savePost(context);
            }

            // The first element is taken as the latest, so the server's ordering decides which
            // time is kept. An empty array leaves the stored latest time unchanged.
            if (posts.length > 0)
                PrefUtils.setPostLatestTime(context, posts[0].getCreatedOn());

            // Stamped whenever the envelope parses, even with no posts. Three posts and zero posts
            // both move this time to now.
            PrefUtils.setPostLastUpdatedTime(context, System.currentTimeMillis());
        } catch (JSONException e) {
            // The exception is only printed, so a failed fetch changes no preference and the
            // caller receives null.
            e.printStackTrace();
        }

        return posts;
    }

}
