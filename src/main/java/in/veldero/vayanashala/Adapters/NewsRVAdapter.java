/*
 * Binds a list of News items to item_news rows, each with a title, a "source - date" line and a
 * centre-cropped thumbnail loaded by Glide. Tapping a row passes that News, serialised to JSON
 * with Gson, to NewsDetailActivity. The list is held by reference, so its current size is the row
 * count.
 */
package in.veldero.vayanashala.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import in.veldero.sharksdk.Utils.StringUtils;
import in.veldero.vayanashala.Activities.NewsDetailActivity;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.R;

import java.util.List;

public class NewsRVAdapter extends RecyclerView.Adapter<NewsRVAdapter.ViewHolder> {

    Context context;
    /**
     * Stored without copying. Changes to the caller's list show only after the adapter is
     * notified.
     */
    List<News> newsList;

    public NewsRVAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Final so the listener set below captures this position's item. Resetting the listener on
        // each bind stops a recycled row from opening an older item.
        final News news = newsList.get(position);

        holder.tvTitle.setText(news.getTitle());
        // Joins the source name and the pubDate as reformatted by
        // StringUtils.getDateFromBlogString. A source "S" gives "S - " followed by that formatted
        // date.
        holder.tvDate.setText(news.getSource() + " - " + StringUtils.getDateFromBlogString(news.getPubDate()));
        Glide.with(context)
                .load(news.getImage())
                .placeholder(R.drawable.temp_post_default_blue)
                .centerCrop()
                .into(holder.ivThumbnail);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                // NewsDetailActivity has to read this extra back with Gson into News.
                intent.putExtra(NewsDetailActivity.EXTRA_NEWS, new Gson().toJson(news));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Finds the three views once per inflated row so that rebinding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDate;
        ImageView ivThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            ivThumbnail = (ImageView) itemView.findViewById(R.id.ivThumbnail);
        }
    }
}
