/*
 * Builds and posts the app's single ongoing status-bar notification of recent launch targets, or
 * removes it. showNotification fills the collapsed layout with up to four grayscale icons. It
 * fills the expanded layout with up to eight: the first four in the top row and the rest in a
 * second row. Each icon launches its seed through a launcher pending intent, while tapping
 * elsewhere opens AppDialer. Show and cancel use the same fixed id, so each new post replaces the
 * previous notification.
 */
package name.cyvoria.appdialer.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.LauncherActivity;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.util.BitmapUtils;

public class NotificationHelper {

    /**
     * Fixed id shared by notify and cancel; posting again with it updates the existing
     * notification in place.
     */
    private static int notificationId = 1;
    private static int unusedCode = 2;

    public static void showNotification(Context context, List<LaunchIcon> icons) {
        // Null or empty input posts nothing and leaves any notification already shown as it was.
        if (icons == null || icons.size() == 0) return;

        // Slots in the collapsed row; the expanded view puts its first four icons in the same top
        // row.
        int iconsCount = 4;

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.v_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.ic_status_bar);

        // Ongoing keeps the notification from being swiped away; max priority asks the system to
        // rank it high.
        builder.setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX);

        // Clears any children the inflated layout already holds in the icon row before icons are
        // added.
        contentView.removeAllViews(R.id.notification_icons);

        for (int i = 0; i < iconsCount && i < icons.size(); i++) {
            LaunchIcon icon = icons.get(i);
            // Only the first four entries are examined, and those without a seed or bitmap are
            // skipped. For example, [a, null, c, d, e] shows a, c and d.
            if (icon == null || icon.seed == null || icon.icon == null) continue;

            RemoteViews iconView = createIconView(context, icon);
            contentView.addView(R.id.notification_icons, iconView);
        }

        Intent intent = new Intent(context, AppDialer.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setShowWhen(false);

        Notification notification = builder.build();

        // The expanded view reuses the same layout resource and reveals its extra section, which
        // holds icons five to eight.
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.v_notification);
        expandedView.setViewVisibility(R.id.notification_expanded, View.VISIBLE);
        expandedView.removeAllViews(R.id.notification_icons);
        expandedView.removeAllViews(R.id.notification_expanded_icons);
        for (int i = 0; i < 8 && i < icons.size(); i++) {
            RemoteViews iconView = createIconView(context, icons.get(i));
            // With six icons, indexes 0 to 3 fill the top row and 4 and 5 the expanded row.
            if (i < iconsCount) {
                expandedView.addView(R.id.notification_icons, iconView);
            } else {
                expandedView.addView(R.id.notification_expanded_icons, iconView);
            }
        }

        // Attached to the already built notification as its big content view.
        notification.bigContentView = expandedView;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }

    /**
     * Removes whatever notification is posted under the shared id; if none is shown, nothing
     * happens.
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * Inflates one icon cell: a grayscale copy of the bitmap when there is one, and a click intent
     * that launches the seed with the default action, tagged as coming from the notification with
     * empty referrer details.
     */
    private static RemoteViews createIconView(Context context, LaunchIcon icon) {
        RemoteViews iconView = new RemoteViews(context.getPackageName(), R.layout.v_notification_icon);
        if (icon.icon != null) {
            iconView.setImageViewBitmap(R.id.notification_icon_image, BitmapUtils.toGrayscale(icon.icon));
        }
        Referrer referrer = new Referrer(Referrer.Type.NOTIFICATION, "", "");
        PendingIntent pendingIntent = LauncherActivity.getLaunchPendingIntent(context, Action.DEFAULT, icon.seed, referrer);
        iconView.setOnClickPendingIntent(R.id.notification_icon_container, pendingIntent);
        return iconView;
    }
}
