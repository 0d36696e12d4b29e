/*
 * Wraps Android's NotificationManager and AlarmManager to manage notification channels and groups,
 * and to post notifications. sendToChannel posts at once through NotificationReceiver.post. The
 * other sends pack everything into an Intent and set an alarm whose PendingIntent
 * NotificationReceiver receives later. Scheduled alarms are identified only by notification id
 * through alarm(), so cancelLocal, isScheduled and the receiver all find the same PendingIntent
 * with a plain intent. Each send first checks that notifications are on and that the target
 * channel exists and is not blocked.
 */
package localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.Settings;

/**
 * The game's notification channels and groups, and its notifications, posted now or by
 * NotificationReceiver when an alarm goes off after a delay in seconds. The sends return 1 when the
 * notification was posted or scheduled, 2 when not (notifications off, or no such enabled channel).
 * Subclasses supply the icons.
 */
public abstract class LocalNotificationManager {

    /** The channel of the sends that name none. */
    private static final String DEFAULT_CHANNEL = "default";

    /**
     * Called while building each notification intent, so once per send; the bitmap travels as an
     * extra.
     */
    protected abstract Bitmap getLargeIcon(Activity activity);

    protected abstract int getSmallIcon(Activity activity);

    public void createChannel(Activity activity, String channelId, String name, String description, int importance) {
        createChannelInGroup(activity, channelId, null, name, description, importance);
    }

    public void createChannelInGroup(Activity activity, String channelId, String groupId, String name, String description, int importance) {
        // Creating an existing channel id again does not reset the player's importance setting;
        // the platform only updates name and description.
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        // A null group, as createChannel passes, leaves the channel ungrouped.
        channel.setGroup(groupId);
        manager(activity).createNotificationChannel(channel);
    }

    public void deleteChannel(Activity activity, String channelId) {
        manager(activity).deleteNotificationChannel(channelId);
    }

    /** Does nothing when there is no such channel. */
    public void addChannelToGroup(Activity activity, String channelId, String groupId) {
        NotificationChannel channel = manager(activity).getNotificationChannel(channelId);
        if (channel != null) {
            channel.setGroup(groupId);
            // Re-registering the fetched channel is how its new group reaches the system.
            manager(activity).createNotificationChannel(channel);
        }
    }

    public void createChannelGroup(Activity activity, String groupId, String name) {
        manager(activity).createNotificationChannelGroup(new NotificationChannelGroup(groupId, name));
    }

    public void deleteChannelGroup(Activity activity, String groupId) {
        manager(activity).deleteNotificationChannelGroup(groupId);
    }

    /** False when there is no such channel or the player has blocked it. */
    public boolean isChannelEnabled(Activity activity, String channelId) {
        NotificationChannel channel = manager(activity).getNotificationChannel(channelId);
        // IMPORTANCE_NONE is what a channel the player has switched off reports.
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public boolean areNotificationsEnabled(Activity activity) {
        return manager(activity).areNotificationsEnabled();
    }

    public void openSettings(Activity activity) {
        // Opens the system notification screen for this app's package.
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    /** Posts now. The engine's icon number has no art in this build: the notification takes this manager's icons. */
    public int sendToChannel(Activity activity, String title, String body, String channelId, int icon, int id) {
        if (!canPost(activity, channelId)) {
            return 2;
        }
        // Posted directly with no alarm, so isScheduled never reports it.
        NotificationReceiver.post(activity, notification(activity, title, body, channelId, id));
        return 1;
    }

    public int sendLocal(Activity activity, String title, String body, int delaySeconds, int id) {
        // The default channel is created on every call, so these sends are refused only when
        // notifications are off or the player has blocked that channel.
        return schedule(activity, notification(activity, title, body, defaultChannel(activity), id), delaySeconds);
    }

    public int sendGroupedToChannel(Activity activity, String title, String body, String channelId, int groupId, int id, String groupTitle, int delaySeconds) {
        // The group extras are what make the receiver post the notification under a group summary.
        return schedule(activity, notification(activity, title, body, channelId, id)
                .putExtra(NotificationReceiver.GROUP, groupId).putExtra(NotificationReceiver.GROUP_TITLE, groupTitle), delaySeconds);
    }

    public int sendGroupedLocal(Activity activity, String title, String body, int groupId, int id, String groupTitle, int delaySeconds) {
        return sendGroupedToChannel(activity, title, body, defaultChannel(activity), groupId, id, groupTitle, delaySeconds);
    }

    /** Drops the notification: its alarm if scheduled, and the posted one. */
    public void cancelLocal(Activity activity, int id) {
        // FLAG_NO_CREATE returns null when no alarm exists. Intent matching ignores extras, so a
        // plain intent finds the alarm the full notification intent was scheduled with.
        PendingIntent alarm = alarm(activity, id, new Intent(activity, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (alarm != null) {
            activity.getSystemService(AlarmManager.class).cancel(alarm);
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups return null,
            // which is what isScheduled reports after a cancel.
            alarm.cancel();
        }
        // Removes only the untagged notification with this id; a group summary, posted under the
        // tag "group", stays.
        manager(activity).cancel(id);
    }

    public boolean isScheduled(Activity activity, int id) {
        return alarm(activity, id, new Intent(activity, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * The broadcast that the alarm of notification id sends. Only the id tells alarms apart: a new
     * schedule of the same id replaces the old one's extras.
     */
    static PendingIntent alarm(Context context, int id, Intent intent, int flags) {
        // Recent Android versions require a mutability flag on every PendingIntent, so it is added
        // to whatever flags the caller passes.
        return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private int schedule(Activity activity, Intent notification, int delaySeconds) {
        // The channel is read back from the intent, so scheduled and grouped sends apply the same
        // check as sendToChannel.
        if (!canPost(activity, notification.getStringExtra(NotificationReceiver.CHANNEL))) {
            return 2;
        }
        // notification() always sets the id, so the 0 default never applies here.
        int id = notification.getIntExtra(NotificationReceiver.ID, 0);
        // Elapsed time since boot is unaffected by clock changes, and WAKEUP fires even while the
        // device sleeps. The long multiply avoids int overflow: 3,000,000 s becomes 3,000,000,000
        // ms. A delay of 0 or less gives a time already past, so the alarm fires at once.
        // FLAG_UPDATE_CURRENT swaps in the new extras when the id is reused.
        activity.getSystemService(AlarmManager.class).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delaySeconds * 1000L, alarm(activity, id, notification, PendingIntent.FLAG_UPDATE_CURRENT));
        return 1;
    }

    /** What the receiver needs to post it, the icons included, as it can't reach this manager. */
    private Intent notification(Activity activity, String title, String body, String channelId, int id) {
        // Bitmap is Parcelable, so the large icon can travel as an extra.
        return new Intent(activity, NotificationReceiver.class)
                .putExtra(NotificationReceiver.TITLE, title).putExtra(NotificationReceiver.BODY, body)
                .putExtra(NotificationReceiver.CHANNEL, channelId).putExtra(NotificationReceiver.ID, id)
                .putExtra(NotificationReceiver.SMALL_ICON, getSmallIcon(activity))
                .putExtra(NotificationReceiver.LARGE_ICON, getLargeIcon(activity));
    }

    private boolean canPost(Activity activity, String channelId) {
        return areNotificationsEnabled(activity) && isChannelEnabled(activity, channelId);
    }

    /** Creating an existing channel again leaves the player's changes to it. */
    private String defaultChannel(Activity activity) {
        createChannel(activity, DEFAULT_CHANNEL, "Notifications", null, NotificationManager.IMPORTANCE_DEFAULT);
        return DEFAULT_CHANNEL;
    }

    private static NotificationManager manager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
