/*
 * Shows the about screen, reports a screen view to analytics when created, and turns each tapped
 * contact or link view into an outgoing intent. onClick switches on the clicked view's id to build
 * a store, email, profile or web intent. getOpenFacebookIntent chooses an app-scheme or web URI
 * for profile links, depending on whether a given package is installed. The action bar's up button
 * finishes the activity.
 */
package in.veldero.vayanashala.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.R;

public class AboutUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Enables the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast relies on VayanashalaApplication being the running application class; the
        // tracker it returns records this screen under the name AboutUs.
        VayanashalaApplication application = (VayanashalaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("AboutUs");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onClick(View v){
        // Each case starts its own intent; any id not listed falls through to a short Invalid
        // toast.
        switch(v.getId()){
            case R.id.layout_rate_us:
                String appPackageName=getPackageName();
                // Tries the store's market: scheme first; if no installed app handles it,
                // ActivityNotFoundException sends the same package id to the web store page
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +appPackageName)));
                }
                break;
            case R.id.contact_email_junaid:
                Intent emailIntentJu = new Intent(Intent.ACTION_SEND);
                String[] emailJunu={"author.two@mail.example"};
                // EXTRA_EMAIL takes a String array of recipients, even for a single address.
                emailIntentJu.putExtra(Intent.EXTRA_EMAIL, emailJunu);
                emailIntentJu.putExtra(Intent.EXTRA_SUBJECT, "Vaayanashala");
                emailIntentJu.setType("plain/text");
                startActivity(emailIntentJu);
                break;
            case R.id.contact_email_aqel:
                Intent emailIntentaq = new Intent(Intent.ACTION_SEND);
                String[] emailAqel={"author.one@mail.example"};
                emailIntentaq.putExtra(Intent.EXTRA_EMAIL, emailAqel);
                emailIntentaq.putExtra(Intent.EXTRA_SUBJECT, "Vaayanashala");
                emailIntentaq.setType("plain/text");
                startActivity(emailIntentaq);
                break;
            // Builds the same message as the case above, so two view ids lead to one recipient and
            // subject.
            case R.id.contact_email_aqel_a:
                Intent emailIntentaq_a = new Intent(Intent.ACTION_SEND);
                String[] emailAqel_a={"author.one@mail.example"};
                emailIntentaq_a.putExtra(Intent.EXTRA_EMAIL, emailAqel_a);
                emailIntentaq_a.putExtra(Intent.EXTRA_SUBJECT, "Vaayanashala");
                emailIntentaq_a.setType("plain/text");
                startActivity(emailIntentaq_a);
                break;
            case R.id.contact_reprot_bug:
                Intent emailIntentBug = new Intent(Intent.ACTION_SEND);
                String[] emailAqelBug={"author.one@mail.example"};
                emailIntentBug.putExtra(Intent.EXTRA_EMAIL, emailAqelBug);
                // Same recipient as the cases above, but with a subject of its own for bug
                // reports.
                emailIntentBug.putExtra(Intent.EXTRA_SUBJECT, "Oorkadavu Blog Bug Report");
                emailIntentBug.setType("plain/text");
                startActivity(emailIntentBug);
                break;
            case R.id.contact_facebook_aqel:
                Intent fbIntentAqel=getOpenFacebookIntent(this,"profile.one");
                startActivity(fbIntentAqel);
                break;
            case R.id.contact_facebook_junaid:
                Intent fbIntentJunu=getOpenFacebookIntent(this,"profile.two");
                startActivity(fbIntentJunu);
                break;
            case R.id.about_malayalm_bloggers:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://magazine.example/"));
                startActivity(i);
                break;
            default:
                Toast.makeText(this,"Invalid",Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent getOpenFacebookIntent(Context context, String id) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+id));
        } catch (Exception e) {
            intent =new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+id));
        }
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is consumed here, and it closes this screen; every other item goes to
        // the superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
