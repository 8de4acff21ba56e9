/*
 * Starts a notification refresh through NotificationService for any broadcast this receiver gets,
 * whatever the intent.
 */
package name.cyvoria.appdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import name.cyvoria.appdialer.notifications.NotificationService;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        NotificationService.startRefresh(context);
    }
}
