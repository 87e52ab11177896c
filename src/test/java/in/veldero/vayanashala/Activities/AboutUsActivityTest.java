/*
 * Opens AboutUsActivity by clicking the about item in HomeActivity's menu, then clicks three of
 * its views and checks the intent each one starts. These are a store page URI, an ACTION_SEND mail
 * with a fixed recipient and subject, and a web profile link. Finally it passes a View the
 * activity does not know to onClick and expects an "Invalid" toast.
 */
package in.veldero.vayanashala.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import in.veldero.vayanashala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void linksOpenAsIntentsAndUnknownViewShowsInvalid() {
        // setup() drives create, start and resume, so the options menu exists before the click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_about);
        // Builds the about screen from the intent the home screen actually started, so the test
        // also covers the menu's wiring.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        about.findViewById(R.id.layout_rate_us).performClick();
        // getNextStartedActivity takes the intent off the queue. Each check therefore reads the
        // intent started by the click just before it.
        assertEquals("market://details?id=in.veldero.vayanashala", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.contact_reprot_bug).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"author.one@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Oorkadavu Blog Bug Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.contact_facebook_junaid).performClick();
        assertEquals("https://www.facebook.com/profile.two", shadowOf(about).getNextStartedActivity().getDataString());

        // A new View has no id matching any of the activity's views, so this call exercises the
        // fallback that shows the toast.
        about.onClick(new View(about));
        assertEquals("Invalid", ShadowToast.getTextOfLatestToast());
    }
}
