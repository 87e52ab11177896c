/*
 * Maps a blog between three forms: server JSON read by Gson, a row of the local Blogs table, and
 * this object. getBlogsFromURL downloads a list, saves each entry through saveBlog and records
 * refresh times in preferences. getArrayList rebuilds objects from a cursor by column position.
 * The _id field carries the server's id, stored in blogServerId, while the table's own _id is the
 * local row key.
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

public class Blog {
    public static String TABLE_NAME = "Blogs";

    public static String KEY_ROWID = "_id";
    public static String COLUMN_POSTS = "posts";
    public static String COLUMN_RANKING = "ranking";
    public static String COLUMN_IMAGE = "image";
    public static String COLUMN_URL = "url";
    public static String COLUMN_BLOGGER = "blogger";
    public static String COLUMN_BLOGID = "blogid";
    public static String COLUMN_TITLE = "title";
    public static String COLUMN_ISFOLLOWING = "isFollwing";
    public static String COLUMN_CREATEDON = "createdOn";
    public static String COLUMN_UPDATEDON = "updatedOn";
    public static String COLUMN_BLOG_SERVER_ID = "blogServerId";
    public static String COLUMN_LAST_UPDATEDON = "lastUpdatedOn";

    /**
     * blogid is UNIQUE with ON CONFLICT REPLACE, so inserting a blog whose blogid already exists
     * deletes the old row and writes the new one, keeping one row per blogid.
     */
    public static String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( " + KEY_ROWID + " INTEGER  PRIMARY KEY , "
            + COLUMN_POSTS + " INTEGER  , "
            + COLUMN_BLOGID + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE , "
            + COLUMN_IMAGE + " TEXT NOT NULL , "
            + COLUMN_URL + " TEXT NOT NULL , "
            + COLUMN_TITLE + " TEXT NOT NULL  , "
            + COLUMN_BLOGGER + " TEXT NOT NULL , "
            + COLUMN_ISFOLLOWING + " NUMBER  , "
            + COLUMN_RANKING + " NUMBER   ,"
            + COLUMN_CREATEDON + " TEXT NOT NULL   ,"
            + COLUMN_UPDATEDON + " TEXT NOT NULL  ,"
            + COLUMN_BLOG_SERVER_ID + " TEXT , "
            + COLUMN_LAST_UPDATEDON + " NUMBER  );";

    /**
     * This order must match the positions read in getArrayList; a cursor queried with another
     * projection would fill the wrong fields.
     */
    public static String[] columns = new String[]{
            KEY_ROWID, COLUMN_POSTS, COLUMN_RANKING, COLUMN_IMAGE, COLUMN_URL, COLUMN_BLOGGER, COLUMN_BLOGID, COLUMN_TITLE, COLUMN_ISFOLLOWING, COLUMN_CREATEDON, COLUMN_UPDATEDON, COLUMN_BLOG_SERVER_ID, COLUMN_LAST_UPDATEDON
    };
    /**
     * Holds the server id from JSON, not the local row key.
     */
    String _id;
    int posts;
    int ranking;
    String image;
    String url;
    String blogger;
    String blogId;
    String title;
    Boolean isFollowing;
    String createdOn;
    String updatedOn;
    /**
     * SearchNewPost passes hours since the epoch as a blog's update time, a size that fits an int.
     */
    int lastUpdatedOn;

    /**
     * Every save marks the blog as followed, sets ranking to 100 and lastUpdatedOn to 0, whatever
     * the object holds. The server _id goes into blogServerId, and the local row key is left to
     * SQLite. The result is whatever DatabaseHelper.saveBlog returns.
     */
    public long saveBlog(Context context) {

        ContentValues cv = new ContentValues();

        cv.put(COLUMN_POSTS, posts);
        cv.put(COLUMN_IMAGE, image);
        cv.put(COLUMN_URL, url);
        cv.put(COLUMN_TITLE, title);
        cv.put(COLUMN_BLOGGER, blogger);
        cv.put(COLUMN_BLOGID, blogId);
        cv.put(COLUMN_ISFOLLOWING, 1);
        cv.put(COLUMN_RANKING, 100);
        cv.put(COLUMN_CREATEDON, createdOn);
        cv.put(COLUMN_UPDATEDON, updatedOn);
        cv.put(COLUMN_BLOG_SERVER_ID, _id);
        cv.put(COLUMN_LAST_UPDATEDON, 0);

        DatabaseHelper data = new DatabaseHelper(context);
        return data.saveBlog(cv);
    }

    /**
     * Unfollows by blogId, not by the server _id.
     */
    public long unFollowBlog(Context context) {

        DatabaseHelper data = new DatabaseHelper(context);
        return data.unFollowBlogger(blogId);
    }

    /**
     * Walks the cursor from its current position to the end, reading columns 1 to 12 by index and
     * skipping index 0, the local row key. Column 11 (blogServerId) goes into _id, and isFollowing
     * is true for any stored value above 0.
     */
    public static List<Blog> getArrayList(Cursor c) {
        List<Blog> arrayList = new ArrayList<>();

        Gson gson = new Gson();

        while (c.moveToNext()) {

            Blog blog = new Blog();

            blog.setPosts(c.getInt(1));
            blog.setRanking(c.getInt(2));
            blog.setImage(c.getString(3));
            blog.setUrl(c.getString(4));
            blog.setBlogger(c.getString(5));
            blog.setBlogId(c.getString(6));
            blog.setTitle(c.getString(7));
            blog.setFollowing(c.getInt(8) > 0);
            blog.setCreatedOn(c.getString(9));
            blog.setUpdatedOn(c.getString(10));
            blog.set_id(c.getString(11));
            blog.setLastUpdatedOn(c.getInt(12));

            arrayList.add(blog);

        }

        return arrayList;
    }

    public int getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(int lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBlogger() {
        return blogger;
    }

    public void setBlogger(String blogger) {
        this.blogger = blogger;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Boolean getFollowing() {
        return isFollowing;
    }

    public void setFollowing(Boolean following) {
        isFollowing = following;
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

    /**
     * Expects a reply shaped as data.response holding a JSON array of blogs. Gson fills fields by
     * name, so a JSON _id becomes the server id. When that shape is missing, the JSONException
     * leaves blogs null, no blog is saved and no preference changes.
     */
    public static Blog[] getBlogsFromURL(Context context, String URL) {
        Gson gson = new Gson();
        Blog[] blogs = null;
        try {
            JSONObject jDetails = GetRequest.execute(URL, null);


            JSONArray jBlogs = jDetails.getJSONObject("data").getJSONArray("response");

            Log.d("Blogs", jBlogs.toString());
            blogs = gson.fromJson(jBlogs.toString(), Blog[].class);

            for (Blog blog : blogs) {
                blog.saveBlog(context);
            }

            // The first array entry's createdOn is stored as the latest blog time. An empty array
            // leaves that preference unchanged, while the refresh time below is still written.
            if (blogs.length > 0)
                PrefUtils.setBlogLatestTime(context, blogs[0].getCreatedOn());

            PrefUtils.setBlogLastUpdatedTime(context, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return blogs;
    }

}
