/*
 * Creates the low-importance notification channel and builds the ongoing notification that
 * LinkService shows under that channel's id. On API 26 and later a notification posted to a
 * channel that does not exist is not displayed, so ensureNotificationChannel has to run before the
 * notification is posted.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.caltavia.power_king.LinkService;
import com.caltavia.power_king.MainActivity;
import com.caltavia.power_king.R;

/** The service's notification and its channel. */
public final class AppUtils {
    public static final String CHANNEL_ID = "link";

    /**
     * Creating a channel whose id already exists keeps that channel's importance and only
     * refreshes its name, so calling this on every start does no harm.
     */
    public static void ensureNotificationChannel(Context context) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    /** Ongoing; a tap opens MainActivity, a swipe sends NOTIFICATION_SWIPED and the Stop action
     * STOP_WATCHING to LinkService. */
    public static Notification buildNotification(Context context, String title, String text) {
        // FLAG_IMMUTABLE is required for pending intents from API 31, and FLAG_UPDATE_CURRENT
        // makes an existing matching pending intent take the new intent's extras.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags);
        // Each pending intent has its own request code, and the two service intents also differ by
        // action, so under FLAG_UPDATE_CURRENT none of them replaces another.
        PendingIntent swiped = PendingIntent.getService(context, 1, new Intent(context, LinkService.class)
                .setAction("com.caltavia.power_king.NOTIFICATION_SWIPED"), flags);
        PendingIntent stop = PendingIntent.getService(context, 2, new Intent(context, LinkService.class)
                .setAction("com.caltavia.power_king.STOP_WATCHING"), flags);
        return new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setOngoing(true)
                .setContentIntent(open)
                .setDeleteIntent(swiped)
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.notification_stop), stop).build())
                .build();
    }
}
