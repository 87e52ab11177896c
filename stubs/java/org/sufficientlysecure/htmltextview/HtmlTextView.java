/*
 * Stand-in for the html-textview library, which no registry serves: a TextView that shows HTML,
 * written here from the app's calls, with only the members it uses.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows html, with links that open on a tap; imageGetter supplies its images.
     */
    public void setHtmlFromString(String html, Html.ImageGetter imageGetter) {
        if (imageGetter instanceof RemoteImageGetter) {
            ((RemoteImageGetter) imageGetter).view = this;
        }
        setText(Html.fromHtml(html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fetches each image by its URL off the main thread; the text shows it once it arrives.
     */
    public static class RemoteImageGetter implements Html.ImageGetter {

        TextView view;

        @Override
        public Drawable getDrawable(final String source) {
            final LevelListDrawable holder = new LevelListDrawable();
            new AsyncTask<Void, Void, Drawable>() {
                @Override
                protected Drawable doInBackground(Void... params) {
                    try (InputStream in = new URL(source).openStream()) {
                        return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Drawable image) {
                    if (image == null || image.getIntrinsicWidth() <= 0) {
                        return;
                    }
                    holder.addLevel(1, 1, image);
                    holder.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    holder.setLevel(1);
                    // Setting the same text again lays it out with the image's size.
                    view.setText(view.getText());
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return holder;
        }
    }
}
