package in.veldero.vayanashala.Utils;

import android.net.Uri;

/**
 * The server's addresses and the Blogger-style feed addresses. All of them are built from SERVER,
 * which the system property vayanashala.server sets; without it, the stub server on this machine.
 */
public class URLConstants {

    public static final String SERVER = System.getProperty("vayanashala.server", "http://127.0.0.1:18642/");

    public static final String BLOG_REFRESH = SERVER + "blogs/since/";
    public static final String POST_REFRESH = SERVER + "posts/since/";
    public static final String POST_ADD_ONE = SERVER + "posts/add";
    public static final String URL_REGISTER_BLOG_REQUEST = SERVER + "blogs/request";

    /**
     * The feed of the blog at blogUrl, max-results entries from start-index (1 is the newest).
     */
    public static String XMLFeedURL(String blogUrl, int start, int max) {
        return SERVER + "feeds/posts/default?url=" + Uri.encode(blogUrl) + "&start-index=" + start + "&max-results=" + max;
    }

    /**
     * The feed of the blog with the id blogId, paged like XMLFeedURL.
     */
    public static String XMLFeedLink(String blogId, int start, int max) {
        return SERVER + "feeds/" + blogId + "/posts/default?start-index=" + start + "&max-results=" + max;
    }
}
