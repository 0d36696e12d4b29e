/*
 * Maps notification icon names to this app's drawable resources.
 */
package icons;

import com.nordetec.mobile951.R;

/** The drawables that notifications show. */
public final class NotificationIcons {
    public static final int largeIcon = R.drawable.notification_large;
    public static final int smallIcon = R.drawable.notification_small;

    private NotificationIcons() {}
}
