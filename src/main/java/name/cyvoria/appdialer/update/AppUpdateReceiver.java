package name.cyvoria.appdialer.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When packages (applications) are modified, IndexUpdateService is informed.
 */
public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the broadcast to the service, whose onHandleIntent runs on a worker thread rather
        // than the main thread.
        IndexUpdateService.sendUpdateIntent(context, intent);
    }
}
