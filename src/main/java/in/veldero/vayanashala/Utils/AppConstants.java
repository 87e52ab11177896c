package in.veldero.vayanashala.Utils;

/**
 * Addresses of the news service, on the same server as URLConstants.
 */
public class AppConstants {

    public static final String URL_NEWS_SELECT = URLConstants.SERVER + "news/select";
}
