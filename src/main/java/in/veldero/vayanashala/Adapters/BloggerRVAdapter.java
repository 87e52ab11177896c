/*
 * Binds a list of Blog objects to item_blogger rows showing the blogger, the title and an image
 * loaded by Glide. Tapping a row serialises that row's Blog to JSON with Gson and opens
 * BloggerDetailActivity with it. The adapter keeps a reference to the caller's list, so its row
 * count follows that list's size.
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

import in.veldero.vayanashala.Activities.BloggerDetailActivity;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.R;

import java.util.List;

public class BloggerRVAdapter extends RecyclerView.Adapter<BloggerRVAdapter.ViewHolder> {

    /**
     * Used both for Glide and for starting the detail activity. Callers here pass the fragment's
     * host activity.
     */
    Context context;
    /**
     * Held by reference and not copied. The caller must call a notify method after changing the
     * list, or the view will not redraw.
     */
    List<Blog> blogs;

    public BloggerRVAdapter(Context context, List<Blog> blogs) {
        this.context = context;
        this.blogs = blogs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_blogger, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Declared final so the click listener below can capture it. The listener is set again on
        // every bind, so a recycled row always opens the blog it currently shows.
        final Blog blog = blogs.get(position);

        holder.tvBlogger.setText(blog.getBlogger());
        holder.tvTitle.setText(blog.getTitle());
        Glide.with(context)
                .load(blog.getImage())
                .placeholder(R.drawable.placeholder_blogger)
                .into(holder.ivBlogger);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BloggerDetailActivity.class);
                // The Blog travels as a JSON string extra, so the detail screen must parse it back
                // with Gson into the same Blog class.
                intent.putExtra(BloggerDetailActivity.EXTRA_BLOG, new Gson().toJson(blog));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    /**
     * Looks up the row's three views once per inflated row. This lets onBindViewHolder skip
     * findViewById calls when a row is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvBlogger, tvTitle;
        ImageView ivBlogger;

        public ViewHolder(View itemView) {
            super(itemView);

            tvBlogger = (TextView) itemView.findViewById(R.id.tvBlogger);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ivBlogger = (ImageView) itemView.findViewById(R.id.ivBlogger);
        }
    }
}
