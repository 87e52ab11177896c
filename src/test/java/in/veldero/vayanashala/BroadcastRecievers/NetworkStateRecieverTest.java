/*
 * Tests the connectivity broadcast path. A CONNECTIVITY_ACTION broadcast reaches the app's
 * receiver, which starts SearchNewsService only when a network is active. The service, run by
 * hand, fetches news from the stub server, stores it, posts one notification listing new titles
 * and schedules an alarm. A second run over the same feeds posts no notification, so titles
 * already seen are not notified again.
 */
package in.veldero.vayanashala.BroadcastRecievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import in.veldero.vayanashala.Activities.HomeActivity;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.IntentServices.SearchNewsService;
import in.veldero.vayanashala.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateRecieverTest {

    @Rule
    public StubServer server = new StubServer();

    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Sends the broadcast and idles the main looper so the receiver runs. It then returns the
     * service the receiver started, or null if none was started.
     */
    Intent broadcastConnectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startsNewsServiceOnlyWhenConnected() {
        // Robolectric reports a connected network by default, so it is cleared here to test the
        // offline branch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(broadcastConnectivityChange());
    }

    @Test
    public void newsServiceSavesNewsNotifiesNewTitlesOnceAndSetsNextAlarm() {
        Intent service = broadcastConnectivityChange();
        assertEquals(SearchNewsService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run an IntentService by itself, so the test builds it from the
        // captured intent and calls handleIntent synchronously.
        Robolectric.buildIntentService(SearchNewsService.class, service).create().handleIntent();

        // Four news rows are stored from the stub's feeds.
        assertEquals(4, new DatabaseHelper(app).getAllNews().size());
        // Notification 0 carries the big text that lists the new titles.
        Notification notification = shadowOf(notifications).getNotification(0);
        String text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text.contains("Monsoon reaches Kerala") && text.contains("New metro line opens"));
        // Tapping the notification opens HomeActivity on the news fragment.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HomeActivity.FRAGMENT_NEWS, open.getIntExtra(HomeActivity.EXTRA_FRAGMENT, -1));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        notifications.cancelAll();
        // This second run covers titles that are already stored. cancelAll cleared the first
        // notification, so a size of zero means nothing new was posted.
        Robolectric.buildIntentService(SearchNewsService.class, service).create().handleIntent();
        assertEquals(0, shadowOf(notifications).size());
    }
}
