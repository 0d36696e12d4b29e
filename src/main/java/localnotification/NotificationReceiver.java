/*
 * Broadcast receiver that posts notifications from the extras LocalNotificationManager packed into
 * the intent. It is used by scheduled alarms through onReceive, and by immediate sends through
 * post. onReceive first cancels the alarm's PendingIntent so the id no longer counts as scheduled,
 * then posts. Grouped notifications also get a tagged summary that shares their group key.
 */
package localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Posts a notification when its alarm goes off, from the extras LocalNotificationManager put in the
 * alarm's intent; a grouped one goes under its group, whose summary carries the group's title.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared with LocalNotificationManager; both sides must use these same constants.
     */
    static final String TITLE = "title";
    static final String BODY = "body";
    static final String CHANNEL = "channel";
    static final String ID = "id";
    static final String SMALL_ICON = "smallIcon";
    static final String LARGE_ICON = "largeIcon";
    static final String GROUP = "group";
    static final String GROUP_TITLE = "groupTitle";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Delivered: no longer scheduled.
        PendingIntent alarm = LocalNotificationManager.alarm(context, intent.getIntExtra(ID, 0),
                new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
        // Cancelling here is what makes isScheduled return false once the alarm has fired.
        if (alarm != null) {
            alarm.cancel();
        }
        post(context, intent);
    }

    /**
     * Shared by onReceive and LocalNotificationManager.sendToChannel, so immediate and scheduled
     * notifications are built the same way.
     */
    static void post(Context context, Intent intent) {
        String channel = intent.getStringExtra(CHANNEL);
        // Reused for the summary below, which also needs a small icon.
        int smallIcon = intent.getIntExtra(SMALL_ICON, 0);
        Notification.Builder builder = new Notification.Builder(context, channel)
                .setContentTitle(intent.getStringExtra(TITLE))
                .setContentText(intent.getStringExtra(BODY))
                .setSmallIcon(smallIcon)
                .setLargeIcon((Bitmap) intent.getParcelableExtra(LARGE_ICON));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (intent.hasExtra(GROUP)) {
            int group = intent.getIntExtra(GROUP, 0);
            // Group 3 gives the key "group3", which links the notification to its summary.
            builder.setGroup(GROUP + group);
            // The summary is posted under the tag "group" with the group number as id, so it never
            // collides with the untagged notification ids. A later send to the same group replaces
            // it.
            manager.notify(GROUP, group, new Notification.Builder(context, channel)
                    .setContentTitle(intent.getStringExtra(GROUP_TITLE))
                    .setSmallIcon(smallIcon)
                    .setGroup(GROUP + group)
                    .setGroupSummary(true)
                    .build());
        }
        // The untagged notification with this id is replaced by a new send with the same id.
        manager.notify(intent.getIntExtra(ID, 0), builder.build());
    }
}
