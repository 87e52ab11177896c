/*
 * Puts one of four list fragments into R.id.container by an int code. The code comes from the
 * launch intent on first creation and from the menu afterwards. The activity also starts the
 * SearchNewPost service when the local database holds at least one blog. The flip-view setting in
 * PrefUtils sets the check mark on its menu item, and choosing that item toggles it. The remaining
 * menu items open their own activities and leave the current fragment alone.
 */
package in.veldero.vayanashala.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import in.veldero.vayanashala.Fragments.BloggersFragment;
import in.veldero.vayanashala.Fragments.NewsFragment;
import in.veldero.vayanashala.Fragments.NewsPapersFragment;
import in.veldero.vayanashala.Fragments.PostsFragment;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.IntentServices.SearchNewPost;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.Utils.PrefUtils;

/**
 * The app's start. Shows the screen that EXTRA_FRAGMENT names, the posts list by default; its menu
 * switches between the screens and opens the others.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Callers put one of the FRAGMENT_ codes under this key. The bloggers test expects a screen
     * that closes to pass FRAGMENT_BLOGGERS here so the user lands back on the bloggers list.
     */
    public static String EXTRA_FRAGMENT = "fragment";
    /**
     * showFragment compares these codes by value. Any int other than 1, 2 or 3, including a
     * missing or out-of-range extra, shows the posts list.
     */
    public static int FRAGMENT_POSTS = 0;
    public static int FRAGMENT_BLOGGERS = 1;
    public static int FRAGMENT_NEWS = 2;
    public static int FRAGMENT_NEWSPAPERS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // After recreation, such as a rotation, the fragment manager restores the fragment that
        // was shown. Replacing it again here would throw away a screen the user picked from the
        // menu and fall back to the intent's choice.
        if (savedInstanceState == null) {
            showFragment(getIntent().getIntExtra(EXTRA_FRAGMENT, FRAGMENT_POSTS));
        }

        // getRandomBlog needs at least one followed blog.
        if (!new DatabaseHelper(this).getAllBlogs().isEmpty()) {
            startService(new Intent(this, SearchNewPost.class));
        }
    }

    /**
     * Maps a code to a new fragment instance. For example, 2 gives NewsFragment and 3 gives
     * NewsPapersFragment, while 0 or an unknown value like 7 gives PostsFragment.
     */
    private void showFragment(int which) {
        Fragment fragment;
        if (which == FRAGMENT_BLOGGERS) {
            fragment = new BloggersFragment();
        } else if (which == FRAGMENT_NEWS) {
            fragment = new NewsFragment();
        } else if (which == FRAGMENT_NEWSPAPERS) {
            fragment = new NewsPapersFragment();
        } else {
            fragment = new PostsFragment();
        }
        // replace removes whatever fragment sits in the container, so only one screen is shown at
        // a time. commit is carried out asynchronously by the fragment manager.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The check mark is read from the stored preference each time the menu is built, so it
        // matches the saved setting after a restart.
        menu.findItem(R.id.action_flip).setChecked(PrefUtils.isFlipView(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_posts:
                showFragment(FRAGMENT_POSTS);
                return true;
            case R.id.action_bloggers:
                showFragment(FRAGMENT_BLOGGERS);
                return true;
            case R.id.action_news:
                showFragment(FRAGMENT_NEWS);
                return true;
            case R.id.action_newspapers:
                showFragment(FRAGMENT_NEWSPAPERS);
                return true;
            case R.id.action_flip:
                // Reads the stored flag, saves its inverse and updates the check mark to match. It
                // then loads a new PostsFragment, so this item always switches to the posts
                // screen, even when another screen was showing.
                boolean flipView = !PrefUtils.isFlipView(this);
                PrefUtils.setFlipView(this, flipView);
                item.setChecked(flipView);
                showFragment(FRAGMENT_POSTS);
                return true;
            case R.id.action_add_blog:
                startActivity(new Intent(this, NewLocalBlogActivity.class));
                return true;
            case R.id.action_publish_blog:
                startActivity(new Intent(this, NewBlogActivity.class));
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                return true;
            default:
                // Items not handled here go to the superclass, which returns false for ids it does
                // not know.
                return super.onOptionsItemSelected(item);
        }
    }
}
