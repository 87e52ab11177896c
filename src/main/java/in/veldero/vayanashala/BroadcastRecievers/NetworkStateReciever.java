package in.veldero.vayanashala.BroadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.veldero.sharksdk.Network.Connectivity;
import in.veldero.vayanashala.IntentServices.SearchNewsService;

/**
 * A BroadcastReceiver, which checks for network connection on receiving the Intent
 * On connection, starts the service that fetches the latest news.
 */
public class NetworkStateReciever extends BroadcastReceiver {

    private static String LOG_TAG = NetworkStateReciever.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d(LOG_TAG, "Recieved");

        // The news service starts only when a connection is available; otherwise the broadcast is
        // logged and ignored.
        if (Connectivity.isNetworkAvailable(context)) {
            Intent intentService = new Intent(context, SearchNewsService.class);
            context.startService(intentService);
        }
    }
}
