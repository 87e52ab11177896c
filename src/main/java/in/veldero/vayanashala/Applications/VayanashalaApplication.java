package in.veldero.vayanashala.Applications;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import in.veldero.vayanashala.R;

/**
 * The manifest's application class. It hands every screen the app's one analytics Tracker.
 */
public class VayanashalaApplication extends Application {

    private Tracker mTracker;

    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
