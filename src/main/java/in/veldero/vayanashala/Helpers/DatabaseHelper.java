/*
 * Stores blogs, posts and news items in a local SQLite database and reads them back as model
 * lists. The nested DbHelper creates the three tables from the models' SQL and rebuilds some of
 * them when the version changes. Each public data method opens a fresh helper, runs one insert,
 * update or query, and turns any cursor into a list through the model's getArrayList. It then
 * closes the cursor and the helper, so callers need no open or close of their own. Flag columns
 * are matched with LIKE against '1'.
 */
package in.veldero.vayanashala.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.Utils.PrefUtils;

import java.util.List;

public class DatabaseHelper {

    private static final String DATABASE_NAME = "Vayanashla2";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers the
     * next time the database is opened.
     */
    private static final int DATABASE_VERSION = 6;

    public final Context ourContext;
    private DbHelper ourHelper;
    private SQLiteDatabase ourDatabase;

    private static class DbHelper extends SQLiteOpenHelper {

        /**
         * Kept for onUpgrade, which resets stored preferences along with the dropped tables.
         */
        Context context;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Blog.CREATE_TABLE);
            db.execSQL(News.CREATE_TABLE);
            db.execSQL(Post.CREATE_TABLE);
        }

        /**
         * Only one branch runs per upgrade. Going from version 2 to 6, the first branch drops
         * blogs and posts, resets preferences and recreates the tables through onCreate. Going
         * from 4 to 6, only the news table is rebuilt and its stored update time is set to 0.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 3) {
                db.execSQL(" DROP TABLE IF EXISTS " + Blog.TABLE_NAME);
                db.execSQL(" DROP TABLE IF EXISTS " + Post.TABLE_NAME);
                PrefUtils.resetData(context);
                onCreate(db);
            } else if (oldVersion < 6) {
                db.execSQL(" DROP TABLE IF EXISTS " + News.TABLE_NAME);
                PrefUtils.setNewsUpdatedTime(context, 0L);
                db.execSQL(News.CREATE_TABLE);
            }
        }

    }

    public DatabaseHelper(Context c) {
        this.ourContext = c;
    }

    /**
     * Each call builds a new DbHelper, so the helper and database from an earlier open are
     * replaced, not reused.
     */
    public DatabaseHelper open() {
        this.ourHelper = new DbHelper(this.ourContext);
        this.ourDatabase = this.ourHelper.getWritableDatabase();
        return this;
    }

    /**
     * Precondition: open has been called; until then ourHelper is null.
     */
    public void close() {
        this.ourHelper.close();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed.
     */
    public long saveBlog(ContentValues cv) {
        open();
        long id = this.ourDatabase.insert(Blog.TABLE_NAME, null, cv);
        close();
        return id;
    }

    public long saveNews(ContentValues cv) {
        open();
        long id = this.ourDatabase.insert(News.TABLE_NAME, null, cv);
        close();
        return id;
    }

    public long savePost(ContentValues cv) {
        open();
        long id = this.ourDatabase.insert(Post.TABLE_NAME, null, cv);
        close();
        return id;
    }

    /**
     * Writes _id into the post rows whose post id equals postId. The result is the number of rows
     * updated, not a row id, so 0 means no post matched.
     */
    public long savePostId(String postId, String _id) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(Post.COLUMN_ID, _id);
        long id = this.ourDatabase.update(Post.TABLE_NAME, cv, Post.COLUMN_POSTID + " = ?", new String[]{postId});
        close();
        return id;
    }

    /**
     * Returns the number of rows changed; 0 means no post has this id.
     */
    public long markPostFav(String postId, int isFav) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(Post.COLUMN_ISFAV, isFav);
        long id = this.ourDatabase.update(Post.TABLE_NAME, cv, Post.COLUMN_POSTID + " = ?", new String[]{postId});
        close();
        return id;
    }

    /**
     * Clears the following flag instead of deleting the row, so the blog's data stays but
     * getAllBlogs no longer lists it.
     */
    public long unFollowBlogger(String blogId) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(Blog.COLUMN_ISFOLLOWING, 0);
        long id = this.ourDatabase.update(Blog.TABLE_NAME, cv, Blog.COLUMN_BLOGID + " = ?", new String[]{blogId});
        close();
        return id;
    }

    /**
     * The returned value, which is also logged, is the count of updated rows.
     */
    public long saveBlogLastUpdatedTime(String blogId, long time) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(Blog.COLUMN_LAST_UPDATEDON, time);
        long id = this.ourDatabase.update(Blog.TABLE_NAME, cv, Blog.COLUMN_BLOGID + " = ?", new String[]{blogId});
        close();
        Log.d("Database helper", "Id of updated " + id);
        return id;
    }

    public Boolean ifFollowingBlogger(String blogId) {
        open();
        Boolean isFollowingBlogger = false;
        String[] columns = Blog.columns;
        // No wildcards, so only the blog with this very id matches, not one whose id contains it.
        Cursor c = this.ourDatabase.query(Blog.TABLE_NAME, columns, Blog.COLUMN_BLOGID + " LIKE ?", new String[]{blogId}, null, null, null);
        // No row means the blog is not followed; otherwise the flag of the first row decides.
        if (c.getCount() == 0) {
            isFollowingBlogger = false;
        } else {
            List<Blog> arrayList = Blog.getArrayList(c);
            isFollowingBlogger = arrayList.get(0).getFollowing();
        }
        c.close();
        close();
        return isFollowingBlogger;
    }

    public Boolean ifBloggerExists(String url) {
        open();
        Boolean ifBloggerExists = false;
        String[] columns = Blog.columns;
        Cursor c = this.ourDatabase.query(Blog.TABLE_NAME, columns, Blog.COLUMN_URL + " LIKE ?", new String[]{"%" + url + "%"}, null, null, null);
        if (c.getCount() != 0) {
            ifBloggerExists = true;
        }
        c.close();
        close();
        return ifBloggerExists;
    }

    public List<Blog> getAllBlogs() {
        open();
        String[] columns = Blog.columns;
        // Only followed blogs (flag '1'), highest ranking first.
        Cursor c = this.ourDatabase.query(Blog.TABLE_NAME, columns, Blog.COLUMN_ISFOLLOWING + " LIKE ? ", new String[]{"1"}, null, null, Blog.COLUMN_RANKING + " DESC ");
        List<Blog> arrayList = Blog.getArrayList(c);
        c.close();
        close();
        return arrayList;
    }

    public List<News> getAllNews() {
        open();
        String[] columns = News.columns;
        // The LIMIT is appended to the order-by text and lands at the end of the query, so at most
        // 100 rows come back, largest row id first.
        Cursor c = this.ourDatabase.query(News.TABLE_NAME, columns, null, null, null, null, News.KEY_ROWID + " DESC LIMIT 100 ");
        List<News> arrayList = News.getArrayList(c);
        c.close();
        close();
        return arrayList;
    }

    public Blog getRandomBlog() {
        open();
        String[] columns = Blog.columns;
        // Sorting on RANDOM() with LIMIT 1 picks one followed blog at random on each call.
        Cursor c = this.ourDatabase.query(Blog.TABLE_NAME, columns, Blog.COLUMN_ISFOLLOWING + " LIKE ? ", new String[]{"1"}, null, null, " RANDOM() LIMIT 1 ");
        List<Blog> arrayList = Blog.getArrayList(c);
        c.close();
        close();
        return arrayList.get(0);
    }

    public long getLastUpdatedOn(String blogId) {
        open();
        String[] columns = Blog.columns;
        Cursor c = this.ourDatabase.query(Blog.TABLE_NAME, columns, Blog.COLUMN_BLOGID + " LIKE ? ", new String[]{blogId}, null, null, Blog.COLUMN_RANKING + " DESC ");
        List<Blog> arrayList = Blog.getArrayList(c);
        c.close();
        close();
        // Returns 0 when no blog has this id.
        if (arrayList.size() > 0)
            return arrayList.get(0).getLastUpdatedOn();
        else
            return 0;
    }

    public List<Post> getAllPosts() {
        open();
        String[] columns = Post.columns;
        Cursor c = this.ourDatabase.query(Post.TABLE_NAME, columns, null, null, null, null, Post.COLUMN_CREATEDON + " DESC ");
        List<Post> arrayList = Post.getArrayList(c);
        c.close();
        close();
        return arrayList;
    }

    /**
     * For blogId 123 the pattern is %"blogId":"123"%. A post of blog 1234 does not match, because
     * a closing quote must follow the 3. Results come newest first by created date.
     */
    public List<Post> getPostsFromBlog(String blogId) {
        open();
        String[] columns = Post.columns;
        // The blogger column holds the blog as Gson JSON: match its blogId field whole.
        Cursor c = this.ourDatabase.query(Post.TABLE_NAME, columns, Post.COLUMN_BLOGGER + " LIKE ?", new String[]{"%\"blogId\":\"" + blogId + "\"%"}, null, null, Post.COLUMN_CREATEDON + " DESC ");
        List<Post> arrayList = Post.getArrayList(c);
        c.close();
        close();
        return arrayList;
    }

    public List<Post> getAllFavouritePosts() {
        open();
        String[] columns = Post.columns;
        // Favourites are posts whose fav flag is 1, newest created date first.
        Cursor c = this.ourDatabase.query(Post.TABLE_NAME, columns, Post.COLUMN_ISFAV + " LIKE ?", new String[]{"1"}, null, null, Post.COLUMN_CREATEDON + " DESC ");
        List<Post> arrayList = Post.getArrayList(c);
        c.close();
        close();
        return arrayList;
    }

    public Post getAPost(String postId) {
        open();
        String[] columns = Post.columns;
        // Exact match, since postId carries no wildcards; the method returns null when no post has
        // this id.
        Cursor c = this.ourDatabase.query(Post.TABLE_NAME, columns, Post.COLUMN_POSTID + " LIKE ?", new String[]{postId}, null, null, Post.COLUMN_CREATEDON + " DESC ");
        List<Post> arrayList = Post.getArrayList(c);
        c.close();
        close();
        if (!arrayList.isEmpty())
            return arrayList.get(0);
        else
            return null;
    }

}
