/*
 * Keeps the app's settings in one private SharedPreferences file. Each getter falls back to a
 * default when its key is absent: 0 for the time values, false for flip view, and an empty string
 * for the text values. Every setter writes with apply(), which updates memory at once and writes
 * to disk in the background. Two kinds of time are kept. The LastUpdated and News times are device
 * clock milliseconds, while the Latest times are text stored exactly as given.
 */
package in.veldero.vayanashala.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the times of its last server checks, kept in SharedPreferences.
 */
public class PrefUtils {

    /**
     * The file name on disk. Changing it would leave every stored value behind in the old file.
     */
    private static final String PREFS_NAME = "VayanashalaPrefs";
    /**
     * These strings are the stored keys. Renaming any of them drops the value saved under the old
     * name.
     */
    private static final String KEY_NEWS_UPDATED_TIME = "newsUpdatedTime";
    private static final String KEY_POST_LAST_UPDATED_TIME = "postLastUpdatedTime";
    private static final String KEY_POST_LATEST_TIME = "postLatestTime";
    private static final String KEY_BLOG_LAST_UPDATED_TIME = "blogLastUpdatedTime";
    private static final String KEY_BLOG_LATEST_TIME = "blogLatestTime";
    private static final String KEY_FLIP_VIEW = "flipView";
    private static final String KEY_FB_USER_NAME = "fbUserName";
    private static final String KEY_FB_USER_ID = "fbUserId";
    private static final String KEY_GCM_TOKEN = "gcmToken";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when the news has never been stamped, so the time reads as the epoch.
     */
    public static long getNewsUpdatedTime(Context context) {
        return getPrefs(context).getLong(KEY_NEWS_UPDATED_TIME, 0L);
    }

    /**
     * A convenience overload that stamps the current device time.
     */
    public static void setNewsUpdatedTime(Context context) {
        setNewsUpdatedTime(context, System.currentTimeMillis());
    }

    public static void setNewsUpdatedTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_NEWS_UPDATED_TIME, time).apply();
    }

    public static long getPostLastUpdatedTime(Context context) {
        return getPrefs(context).getLong(KEY_POST_LAST_UPDATED_TIME, 0L);
    }

    public static void setPostLastUpdatedTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_POST_LAST_UPDATED_TIME, time).apply();
    }

    /**
     * Stored exactly as passed in, without parsing. Post.getPostsFromURL passes the first fetched
     * post's createdOn here.
     */
    public static String getPostLatestTime(Context context) {
        return getPrefs(context).getString(KEY_POST_LATEST_TIME, "");
    }

    public static void setPostLatestTime(Context context, String time) {
        getPrefs(context).edit().putString(KEY_POST_LATEST_TIME, time).apply();
    }

    /**
     * The device time of the last blog fetch, or 0 before one has happened.
     */
    public static long getBlogLastUpdatedTime(Context context) {
        return getPrefs(context).getLong(KEY_BLOG_LAST_UPDATED_TIME, 0L);
    }

    public static void setBlogLastUpdatedTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_BLOG_LAST_UPDATED_TIME, time).apply();
    }

    public static String getBlogLatestTime(Context context) {
        return getPrefs(context).getString(KEY_BLOG_LATEST_TIME, "");
    }

    public static void setBlogLatestTime(Context context, String time) {
        getPrefs(context).edit().putString(KEY_BLOG_LATEST_TIME, time).apply();
    }

    public static boolean isFlipView(Context context) {
        // Defaults to false, so the posts screen starts out without the flip view and HomeActivity
        // shows the menu item unchecked.
        return getPrefs(context).getBoolean(KEY_FLIP_VIEW, false);
    }

    public static void setFlipView(Context context, boolean flipView) {
        getPrefs(context).edit().putBoolean(KEY_FLIP_VIEW, flipView).apply();
    }

    public static String getFBUserName(Context context) {
        return getPrefs(context).getString(KEY_FB_USER_NAME, "");
    }

    public static String getFBUserId(Context context) {
        return getPrefs(context).getString(KEY_FB_USER_ID, "");
    }

    public static String getGCMToken(Context context) {
        return getPrefs(context).getString(KEY_GCM_TOKEN, "");
    }

    /**
     * Forgets every stored time and setting, so the next start fetches everything again.
     */
    public static void resetData(Context context) {
        // Removes every key, the flip setting included, so every getter returns its default
        // afterwards. The disk write is asynchronous, while reads in the same process see the
        // cleared values at once.
        getPrefs(context).edit().clear().apply();
    }
}
