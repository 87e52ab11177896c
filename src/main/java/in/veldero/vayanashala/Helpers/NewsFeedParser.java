/*
 * Parses a news feed into a list of News items, using element names taken from a NewsFeedConfig.
 * The constructor copies the configured tag names into fields. get fetches the configured feed URL
 * and runs a SAX parse with this object as the handler. startElement starts a new News at each
 * item tag and characters gathers text. endElement copies the text into the current item by tag
 * name and adds the item to the list when its item tag closes.
 */
package in.veldero.vayanashala.Helpers;

import android.util.Log;

import in.veldero.sharksdk.Utils.StringUtils;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.Objects.NewsFeedConfig;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedParser extends DefaultHandler {

    String TAG = "NewsFeedHelper";
    ArrayList<News> list = new ArrayList<>();

    Boolean currTag = false;

    /**
     * Starts as a placeholder. Channel-level elements that close before the first item write into
     * it, and it is replaced when the first item starts, so their values never reach the list.
     */
    News news = new News();
    String currTagVal = "";

    NewsFeedConfig config;

    String category, description, image, itemTag, link,
            title, pubDate, dateFormat, source;
    /**
     * Copied into every item when it is added.
     */
    int isDescriptionAvailable;

    StringBuffer buffer;

    public NewsFeedParser(NewsFeedConfig config) {
        this.config = config;
        title = config.getTitle();
        itemTag = config.getItemTag();
        link = config.getLink();
        image = config.getImage();
        description = config.getDescription();
        category = config.getCategory();
        pubDate = config.getPubDate();
        isDescriptionAvailable = config.getIsDescriptionAvailable();
        dateFormat = config.getDateFormat();
        source = config.getSource();
    }

    public void get(){
        try {
            // create a SAXPArser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = factory.newSAXParser();
            // create XML parser
            XMLReader mXmlReader = mSaxParser.getXMLReader();
            // set handler class to xml reader
            mXmlReader.setContentHandler(this);
            // external entities are never resolved
            mXmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // create a URL connection object to get data from internet
            Long timeStart = System.currentTimeMillis();
            Log.d(TAG, "Parser started " + timeStart);
            // Any failure, such as a bad URL or malformed XML, is caught below and leaves the
            // items parsed so far in list.
            URL mUrl = new URL(config.getFeedURL());
            try (InputStream mInputStream = mUrl.openStream()) {
                Log.d(TAG, "started");

                // get the xml data as stream from URL and read the data and parser the data
                InputSource is = new InputSource(mInputStream);
                mXmlReader.parse(is);
                Log.d(TAG, "Finished in " + (System.currentTimeMillis() - timeStart) + " s");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chunks of one text node are appended, since SAX may deliver it in several calls.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // content
        currTagVal = currTagVal + new String(ch, start, length);
        currTag = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // end tag
        currTag = false;
        // The checks run in this order and only the first match applies. If the config gives two
        // fields the same tag name, the earlier one wins (image, then title, link, description,
        // category).
        if (localName.equalsIgnoreCase(image)) {
            news.setImage(currTagVal);
        } else if (localName.equalsIgnoreCase(title)) {
            news.setTitle(currTagVal);
        } else if (localName.equalsIgnoreCase(link)) {
            news.setLink(currTagVal);
        } else if (localName.equalsIgnoreCase(description)) {
            news.setDescription(currTagVal);
        } else if (localName.equalsIgnoreCase(category)) {
            news.setCategory(currTagVal);
        } else if (localName.equalsIgnoreCase(itemTag)) {
            // Both date and pubDate come from the clock when the item closes, not from the feed,
            // so items parsed in one run get nearly the same time.
            news.setDate(System.currentTimeMillis());
            news.setIsDescriptionAvailable(isDescriptionAvailable);
            news.setPubDate(StringUtils.getUTCTimeAsString(System.currentTimeMillis()));
            Log.d(TAG, news.getPubDate());
            // end tag
            list.add(news);
        }
    }

    private long getTimeLong(News news){
        return System.currentTimeMillis();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // starting element
        buffer = new StringBuffer();
        currTag = true;
        currTagVal = "";
        // Each item starts as a fresh News tagged with the configured source.
        if (localName.equals(itemTag)) {
            // new news item starting
            news = new News();
            news.setSource(source);
        }
    }

    /**
     * Returns the list itself; calling get again appends to it.
     */
    public ArrayList<News> getNewsList() {
        return list;
    }

}
