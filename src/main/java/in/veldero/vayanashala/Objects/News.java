/*
 * Holds one news item and converts it between this object, a row of the local News table and the
 * JSON list read by SearchNewsService. saveNews writes the fields through DatabaseHelper.
 * getArrayList rebuilds items from a cursor by column position. isGoodTimeToUpdate uses the clock
 * and a stored update time to decide whether a fresh fetch is due.
 */
package in.veldero.vayanashala.Objects;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Utils.PrefUtils;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public class News {

    public static String TABLE_NAME = "News";

    public static String KEY_ROWID = "_id";
    public static String COLUMN_SOURCE = "source";
    public static String COLUMN_TITLE = "title";
    public static String COLUMN_LINK = "link";
    public static String COLUMN_DESCRIPTION = "description";
    public static String COLUMN_PUBDATE = "pubDate";
    public static String COLUMN_CATEGORY = "category";
    public static String COLUMN_IMAGE = "image";
    public static String COLUMN_THUMBNAIL = "thumbnail";
    public static String COLUMN_TAGS = "tags";
    public static String COLUMN_DATE = "date";
    public static String COLUMN_ISDESCAVAILABLE = "isDescAvailable";

    /**
     * link is UNIQUE, so it is the key that tells stored items apart. isDescAvailable is NOT NULL,
     * which the int field always satisfies because it defaults to 0.
     */
    public static String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( " + KEY_ROWID + " INTEGER  PRIMARY KEY , "
            + COLUMN_LINK + " TEXT NOT NULL UNIQUE , "
            + COLUMN_IMAGE + " TEXT , "
            + COLUMN_THUMBNAIL + " TEXT , "
            + COLUMN_TAGS + " TEXT , "
            + COLUMN_SOURCE + " TEXT NOT NULL , "
            + COLUMN_TITLE + " TEXT NOT NULL  , "
            + COLUMN_DESCRIPTION + " TEXT , "
            + COLUMN_PUBDATE + " TEXT  , "
            + COLUMN_ISDESCAVAILABLE + " NUMBER  NOT NULL ,"
            + COLUMN_CATEGORY + " TEXT   ,"
            + COLUMN_DATE + " NUMBER    );";
    /**
     * getArrayList reads by these positions, so a query must use this array in this order.
     */
    public static String[] columns = new String[]{
            KEY_ROWID, COLUMN_SOURCE, COLUMN_TITLE, COLUMN_LINK, COLUMN_DESCRIPTION, COLUMN_PUBDATE, COLUMN_CATEGORY, COLUMN_IMAGE, COLUMN_DATE, COLUMN_ISDESCAVAILABLE, COLUMN_THUMBNAIL, COLUMN_TAGS
    };
    String source;
    String title;
    String link;
    String description;
    String pubDate;
    String category;
    String image;
    String thumbnail;
    int isDescriptionAvailable;
    /**
     * Milliseconds since the epoch; SearchNewsService sets it to the fetch time.
     */
    long date;
    /**
     * Saved as JSON array text, so {"a","b"} becomes ["a","b"].
     */
    String[] tags;

    public String getSource() {
        return source;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * Returns whatever DatabaseHelper.saveNews returns; SearchNewsService counts a positive value
     * as a newly stored item.
     */
    public long saveNews(Context context) {

        Gson gson = new Gson();
        ContentValues cv = new ContentValues();


        cv.put(COLUMN_IMAGE, image);
        cv.put(COLUMN_SOURCE, source);
        cv.put(COLUMN_TITLE, title);
        cv.put(COLUMN_LINK, link);
        cv.put(COLUMN_DESCRIPTION, description);
        cv.put(COLUMN_PUBDATE, pubDate);
        cv.put(COLUMN_CATEGORY, category);
        cv.put(COLUMN_IMAGE, image);
        cv.put(COLUMN_DATE, date);
        cv.put(COLUMN_ISDESCAVAILABLE, isDescriptionAvailable);
        // Gson writes null tags as the text null, which getArrayList reads back as a null array.
        cv.put(COLUMN_TAGS, gson.toJson(tags));
        cv.put(COLUMN_THUMBNAIL, thumbnail);

        DatabaseHelper data = new DatabaseHelper(context);
        return data.saveNews(cv);
    }

    /**
     * Reads columns 1 to 11 by index from the cursor's current position to its end, skipping the
     * local row key at 0. Tags are parsed back from their JSON text.
     */
    public static List<News> getArrayList(Cursor c) {

        Gson gson = new Gson();
        List<News> arrayList = new ArrayList<>();

        while (c.moveToNext()) {

            News news = new News();


            news.setSource(c.getString(1));
            news.setTitle(c.getString(2));
            news.setLink(c.getString(3));
            news.setDescription(c.getString(4));
            news.setPubDate(c.getString(5));
            news.setCategory(c.getString(6));
            news.setImage(c.getString(7));
            news.setDate(c.getLong(8));
            news.setIsDescriptionAvailable(c.getInt(9));
            news.setThumbnail(c.getString(10));
            news.setTags(gson.fromJson(c.getString(11), String[].class));

            arrayList.add(news);

        }

        return arrayList;
    }

    public int getIsDescriptionAvailable() {
        return isDescriptionAvailable;
    }

    public void setIsDescriptionAvailable(int isDescriptionAvailable) {
        this.isDescriptionAvailable = isDescriptionAvailable;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * True only from 07:00 to 23:59 local time, and only when the current millisecond time minus
     * the stored news update time is at least INTERVAL_HALF_HOUR (1,800,000 ms). At 09:00 with a
     * last update at 08:40, only 20 minutes have passed, so it returns false. At 06:50 it returns
     * false whatever the last update.
     */
    public static boolean isGoodTimeToUpdate(Context context) {
        Time now = new Time(System.currentTimeMillis());

        if (now.getHours() >= 7 && System.currentTimeMillis() - PrefUtils.getNewsUpdatedTime(context) >= AlarmManager.INTERVAL_HALF_HOUR)
            return true;
        else
            return false;
    }
}
