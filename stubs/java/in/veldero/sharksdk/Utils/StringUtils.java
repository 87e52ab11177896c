/*
 * Stand-in for the maker's sharksdk library, which no registry serves: written here from the
 * app's calls, with only the members it uses.
 */
package in.veldero.sharksdk.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {

    /**
     * A short readable date ("10 Jan 2016") from an ISO date such as Blogger's
     * "2016-01-10T10:00:00.000+05:30" or getUTCTimeAsString's; the day is the one written in it.
     * Text that is not such a date comes back as it is, and null as an empty string.
     */
    public static String getDateFromBlogString(String date) {
        if (date == null) {
            return "";
        }
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("d MMM yyyy", Locale.US).format(day);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The given time as an ISO date in UTC, e.g. "2016-01-10T04:30:00.000Z".
     */
    public static String getUTCTimeAsString(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
