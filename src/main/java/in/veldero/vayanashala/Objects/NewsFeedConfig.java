/*
 * Holds one feed's settings. The fields are set only by the constructor and read only through
 * getters, so an instance does not change after it is built. Each string, other than the URL,
 * source and date format, is the name of an element in the feed's XML, not a value.
 */
package in.veldero.vayanashala.Objects;

/**
 * Describes one RSS news feed for NewsFeedParser: its address, the source name given to its items,
 * and the element names that hold each News field.
 */
public class NewsFeedConfig {
    /**
     * The feed's address.
     */
    String feedURL;
    String source;
    String itemTag;
    String title;
    String link;
    String image;
    String description;
    String category;
    String pubDate;
    /**
     * The pattern used to read the text found under the pubDate element.
     */
    String dateFormat;
    int isDescriptionAvailable;

    /**
     * Nine String parameters come in a row, so the compiler cannot catch two that are swapped.
     * Callers must keep exactly this order: URL, source, item tag, then the field element names,
     * the date pattern and the flag.
     */
    public NewsFeedConfig(String feedURL, String source, String itemTag, String title, String link, String image,
                          String description, String category, String pubDate, String dateFormat,
                          int isDescriptionAvailable) {
        this.feedURL = feedURL;
        this.source = source;
        this.itemTag = itemTag;
        this.title = title;
        this.link = link;
        this.image = image;
        this.description = description;
        this.category = category;
        this.pubDate = pubDate;
        this.dateFormat = dateFormat;
        this.isDescriptionAvailable = isDescriptionAvailable;
    }

    public String getFeedURL() {
        return feedURL;
    }

    public String getSource() {
        return source;
    }

    public String getItemTag() {
        return itemTag;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public int getIsDescriptionAvailable() {
        return isDescriptionAvailable;
    }
}
