/*
 * Parses an Atom or RSS blog feed fetched from a URL into one Blog and a list of Post objects. get
 * opens the URL and runs a SAX parse with this object as the handler. startElement clears the text
 * and reads attributes, characters gathers text, and endElement sends the finished text to the
 * blog or to the current post. The flag processAuthor splits the feed: until the itemsPerPage
 * element closes, ids, titles and links go to the blog, and after that to posts. An rss root
 * element switches the tag names to their RSS forms before any other element is matched.
 */
package in.veldero.vayanashala.Helpers;

import android.util.Log;

import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * One instance holds the results of one parse; calling get again appends to the same list and
 * overwrites fields of the same blog.
 */
public class BlogFeedParser extends DefaultHandler {

    String TAG = "XMLHelper";
    ArrayList<Post> list = new ArrayList<>();
    Blog blog = new Blog();

    Boolean contentStarted = false;
    Boolean currTag = false;
    Boolean isRSSFeed = false;
    /**
     * True while feed-level elements are read; set false once, when itemsPerPage ends, and never
     * set back.
     */
    Boolean processAuthor = true;

    /**
     * Text of the element being read. It is cleared at every start tag, so an element with
     * children keeps only the text from its last child's start onward.
     */
    String currTagVal = "";
    /**
     * Tag names matched by the handlers. changeVariablesForRSSFeed rewrites several of them, so
     * they are per-instance state rather than constants.
     */
    String tagBloggerName = "name";
    String tagBloggerImage = "image";
    String tagBloggerPosts = "totalResults";
    String tagContent = "content";
    String tagId = "id";
    String tagItemsPerPage = "itemsPerPage";
    String tagLink = "link";
    String tagPostIdRSS = "guid";
    String tagPostStart = "entry";
    String tagPostImage = "thumbnail";
    String tagPublishedDate = "published";
    String tagTitle = "title";

    StringBuffer buffer;

    Post post;

    /**
     * Fetches and parses the feed in the calling thread; read the results afterwards with
     * getPostsList and getBlogger.
     */
    public void get(String url){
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
                    // An empty reader makes every DTD or external entity reference expand to
                    // nothing, so parsing goes on without reading it.
                    return new InputSource(new StringReader(""));
                }
            });
            // create a URL connection object to get data from internet
            Long timeStart = System.currentTimeMillis();
            Log.d(TAG, "Parser started " + timeStart);
            URL mUrl = new URL(url);
            // try-with-resources closes the stream whether parse returns or throws.
            try (InputStream mInputStream = mUrl.openStream()) {
                Log.d(TAG, "started");

                // get the xml data as stream from URL and read the data and parser the data
                InputSource is = new InputSource(mInputStream);
                mXmlReader.parse(is);
                Log.d(TAG, "Finished in " + (System.currentTimeMillis() - timeStart) + " s");
            }
        } catch (Exception e) {
            // Any failure ends here and leaves whatever was parsed before it in list and blog.
            // This includes a malformed URL, bad XML or a NumberFormatException from endElement.
            e.printStackTrace();
        }
    }

    /**
     * SAX may split one text node over several calls, so each chunk is appended to currTagVal
     * rather than replacing it.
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
        if (localName.equalsIgnoreCase(tagId) || localName.equalsIgnoreCase(tagPostIdRSS)) {
            if (!processAuthor) {
                // Only the part after the last '-' is kept: an id ending in 'blog-123.post-456'
                // gives '456'. With no '-', lastIndexOf gives -1, so the whole text is kept.
                String postId = currTagVal.substring(currTagVal.lastIndexOf("-")
                        + 1);
                post.setPostId(postId);
            } else {
                String blogId = currTagVal.substring(currTagVal.lastIndexOf("-")
                        + 1);
                blog.setBlogId(blogId);
            }
        } else if (localName.equalsIgnoreCase(tagPublishedDate)) {
            // published
            post.setCreatedOn(currTagVal);
            post.setUpdatedOn(currTagVal);
        } else if (localName.equalsIgnoreCase(tagTitle)) {
            // A title that closes before itemsPerPage ends belongs to the blog; later titles
            // belong to the current post.
            if (processAuthor) {
                blog.setTitle(currTagVal);
            } else {
                post.setTitle(currTagVal);
            }
        } else if (localName.equalsIgnoreCase(tagLink) && isRSSFeed) {
            // For RSS
            if (processAuthor) {
                // RSS carries the link as element text. Atom links are taken from the href
                // attribute in startElement, hence the isRSSFeed guard.
                blog.setUrl(currTagVal);
            } else {
                post.setUrl(currTagVal);
            }
        } else if (localName.equalsIgnoreCase(tagContent) && !processAuthor) {
            post.setContent(currTagVal);
            contentStarted = false;
        } else if (localName.equalsIgnoreCase(tagItemsPerPage)) {
            // Closing itemsPerPage ends the feed header; after this, every id, title and link
            // belongs to a post.
            processAuthor = false;
        } else if (localName.equalsIgnoreCase(tagPostStart)) {
            // end tag
            list.add(post);
        } else if (processAuthor) {
            if (localName.equalsIgnoreCase(tagBloggerName)) {
                blog.setBlogger(currTagVal);
            } else if (localName.equalsIgnoreCase(tagBloggerPosts)) {
                // Integer.parseInt throws on non-numeric text such as an empty string. The
                // exception leaves parse and is caught in get, which ends the parse.
                blog.setPosts(Integer.parseInt(currTagVal));
            }
        }
    }

    /**
     * Switches to RSS names: entries become item, content becomes description, the date becomes
     * pubDate and the blogger name becomes managingEditor. The other names are set to the values
     * they already had. isRSSFeed also makes links come from element text instead of attributes.
     */
    private void changeVariablesForRSSFeed() {
        isRSSFeed = true;
        tagBloggerName = "managingEditor";
        tagBloggerImage = "image";
        tagBloggerPosts = "totalResults";
        tagContent = "description";
        tagId = "id";
        tagItemsPerPage = "itemsPerPage";
        tagLink = "link";
        tagPostStart = "item";
        tagPostImage = "thumbnail";
        tagPublishedDate = "pubDate";
        tagTitle = "title";
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // starting element
        buffer = new StringBuffer();
        currTag = true;
        currTagVal = "";
        // The rss root is the first element, so the switch happens before any item or link is
        // matched.
        if (localName.equalsIgnoreCase("rss")) {
            changeVariablesForRSSFeed();
            Log.d(TAG, "This is RSS");
        }
        // Start tags are compared case-sensitively, unlike the end-tag checks.
        if (localName.equals(tagPostStart)) {
            // new post starting
            post = new Post();
        } else if (!isRSSFeed && (localName.equals(tagLink))
                && "alternate".equals(attributes.getValue("rel"))) {
            // For Atom
            if (processAuthor) {
                // Only links with rel="alternate" supply a URL here; other link elements are
                // ignored.
                blog.setUrl(attributes.getValue("href"));
            } else {
                post.setUrl(attributes.getValue("href"));
            }
        } else if (localName.equals(tagPostImage)) {
            String thumbnail = attributes.getValue("url");
            // Rewrites the size segment of the thumbnail URL, so '.../s72-c/pic.jpg' becomes
            // '.../s256-c/pic.jpg'. URLs without 's72-c' pass through unchanged.
            post.setImage(thumbnail.replace("s72-c", "s256-c"));
        } else if (localName.equals(tagBloggerImage) && processAuthor) {
            String image = attributes.getValue("src");
            // The same kind of size rewrite for the blog image: 's220' becomes 's80'.
            image = image.replace("s220", "s80");
            blog.setImage(image);
        } else if (localName.equalsIgnoreCase(tagContent)) {
            contentStarted = true;
        }
    }

    /**
     * Returns the field itself, not a copy.
     */
    public ArrayList<Post> getPostsList() {
        return list;
    }

    public Blog getBlogger() {
        return blog;
    }

    /**
     * Reads the stream line by line and ends each line with '\n', so the last line gains one even
     * if it had none. It closes the stream in every case and, on an IOException, returns the text
     * read so far. Bytes are decoded with the platform default charset.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
