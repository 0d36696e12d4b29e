/*
 * Robolectric tests of the wrapper's notification calls. They run against the shadow
 * NotificationManager and AlarmManager of an activity that TestApp starts. The tests check channel
 * and group management, immediate and delayed posting, refusal codes, the enabled flag and
 * settings screen, and device token delivery. Delays are simulated by idling the main looper, so
 * alarms fire without real waiting.
 */
package com.allabex.android;

import static android.app.NotificationManager.IMPORTANCE_DEFAULT;
import static android.app.NotificationManager.IMPORTANCE_NONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import icons.NotificationIcons;
import push.PushService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final MainActivity app = TestApp.start();
	private final JagexMobileSDKWrapper w = app.wrapper;
	private final NotificationManager system = app.getSystemService(NotificationManager.class);
	private final ShadowNotificationManager nm = shadowOf(system);

	/**
	 * Notification title and text are stored as CharSequence extras; toString allows string
	 * comparison.
	 */
	private static String text(Notification n, String key) {
		return n.extras.getCharSequence(key).toString();
	}

	private static void wait(int seconds) {
		// Advances the main looper's clock, which lets auto-scheduled shadow alarms fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void channelsAndGroupsChangeTheSystemsChannels() {
		w.createNotificationChannelGroup("g", "Group");
		w.createNotificationChannel("a", "A", "about a", IMPORTANCE_DEFAULT);
		w.createNotificationChannelAndAddToGroup("b", "g", "B", "about b", IMPORTANCE_DEFAULT);
		w.createNotificationChannel("off", "Off", "", IMPORTANCE_NONE);
		w.addExistingNotificationChannelToGroup("a", "g");
		// Adding a missing channel to a group must not create it, as the assertNull below checks.
		w.addExistingNotificationChannelToGroup("none", "g");
		assertEquals("about b", system.getNotificationChannel("b").getDescription());
		assertEquals("g", system.getNotificationChannel("a").getGroup());
		assertEquals("g", system.getNotificationChannel("b").getGroup());
		assertNull(system.getNotificationChannel("none"));
		assertTrue(w.getChannelNotificationSetting("a"));
		assertFalse(w.getChannelNotificationSetting("off"));
		w.deleteNotificationChannel("a");
		// A deleted channel counts as disabled.
		assertFalse(w.getChannelNotificationSetting("a"));
		w.deleteNotificationChannelGroup("g");
		assertNull(nm.getNotificationChannelGroup("g"));
		// Deleting a group removes its channels too, so "b" no longer counts as enabled.
		assertFalse(w.getChannelNotificationSetting("b"));
	}

	@Test
	public void sendNotificationToChannelPostsNowWithTheWrappersIcons() {
		w.createNotificationChannel("c", "C", "", IMPORTANCE_DEFAULT);
		// Returns 1 for posted; the icon argument 0 is ignored, and the manager's own icons are
		// checked below.
		assertEquals(1, w.sendNotificationToChannel("Hi", "Body", "c", 0, 9));
		Notification n = nm.getNotification(9);
		assertEquals("Hi", text(n, Notification.EXTRA_TITLE));
		assertEquals("Body", text(n, Notification.EXTRA_TEXT));
		assertEquals("c", n.getChannelId());
		assertEquals(NotificationIcons.smallIcon, n.getSmallIcon().getResId());
		assertEquals(Icon.TYPE_BITMAP, n.getLargeIcon().getType());
	}

	@Test
	public void scheduledSendsArePostedByTheReceiverAfterTheirDelayUnlessCancelled() {
		// Makes shadow alarms fire when the looper clock passes their time.
		ShadowAlarmManager.setAutoSchedule(true);
		w.createNotificationChannel("c", "C", "", IMPORTANCE_DEFAULT);
		assertEquals(1, w.sendLocalNotification("Energy", "Full", 60, 5));
		assertEquals(1, w.sendGroupedNotificationToChannel("Farm", "Ready", "c", 3, 6, "Farming", 30));
		assertEquals(1, w.sendGroupedLocalNotification("Mine", "Ready", 4, 7, "Mining", 30));
		// Notification 7 is cancelled before it fires, so only three notifications appear in
		// total.
		w.cancelLocalNotification(7);
		assertEquals(2, w.isLocalNotificationScheduled(7));
		// At 29 s nothing has fired; the two 30 s sends fire during the next second.
		wait(29);
		assertEquals(0, nm.size());
		assertEquals(1, w.isLocalNotificationScheduled(6));
		wait(1);
		Notification farm = nm.getNotification(6);
		assertEquals("Farm", text(farm, Notification.EXTRA_TITLE));
		// The summary is under tag "group" with the group number 3, titled with the group title.
		assertEquals("Farming", text(nm.getNotification("group", 3), Notification.EXTRA_TITLE));
		assertEquals(nm.getNotification("group", 3).getGroup(), farm.getGroup());
		// Delivery cancels the alarm, so 6 reports 2 while 5, due at 60 s, still reports 1.
		assertEquals(2, w.isLocalNotificationScheduled(6));
		assertEquals(1, w.isLocalNotificationScheduled(5));
		// Brings the clock to 60 s, when notification 5 fires.
		wait(30);
		assertEquals("Energy", text(nm.getNotification(5), Notification.EXTRA_TITLE));
		assertEquals("default", nm.getNotification(5).getChannelId());
		assertEquals(2, w.isLocalNotificationScheduled(5));
		// Three notifications: 6, its group summary, and 5.
		assertEquals(3, nm.size());
	}

	@Test
	public void sendsToMissingOrBlockedChannelsOrWithNotificationsOffAreRefused() {
		w.createNotificationChannel("off", "Off", "", IMPORTANCE_NONE);
		// "none" does not exist, so the send is refused with 2.
		assertEquals(2, w.sendNotificationToChannel("t", "b", "none", 0, 1));
		// "off" has IMPORTANCE_NONE, so the grouped send is refused and nothing is scheduled.
		assertEquals(2, w.sendGroupedNotificationToChannel("t", "b", "off", 1, 2, "g", 5));
		nm.setNotificationsEnabled(false);
		// With notifications off, even the default channel is refused.
		assertEquals(2, w.sendLocalNotification("t", "b", 5, 3));
		assertEquals(2, w.isLocalNotificationScheduled(2));
		assertEquals(2, w.isLocalNotificationScheduled(3));
		assertEquals(0, nm.size());
	}

	@Test
	public void notificationsEnabledFollowsTheSystemAndSettingsOpenTheAppsScreen() {
		// 1 means enabled and 2 disabled, mirroring the boolean form.
		assertEquals(1, w.getNotificationEnabled());
		assertTrue(w.getNotificationsEnabled());
		nm.setNotificationsEnabled(false);
		assertEquals(2, w.getNotificationEnabled());
		assertFalse(w.getNotificationsEnabled());
		w.openNotificationSettings();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
		assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void deviceTokenReachesTheReceiverAndTheUserIsRegisteredOnlyAfterInitialise() {
		PushService push = new PushService(app);
		w.setNotificationUserID(7);
		// A user id set before initialiseNotificationService must not reach the push service.
		assertNull(push.userId());
		w.initialiseNotificationService();
		w.getLatestDeviceToken();
		// After initialising, the latest token reaches DeviceTokenReceiver.
		assertEquals(push.token(), DeviceTokenReceiver.getDeviceToken());
		w.setNotificationUserID(42);
		assertEquals("42", push.userId());
		JagexMobileSDKWrapper again = TestApp.start().wrapper;
		again.initialiseNotificationService();
		// Clears the stored token, so the assertion below proves the second wrapper delivered it
		// again.
		DeviceTokenReceiver.setDeviceToken("");
		again.getLatestDeviceToken();
		assertEquals(push.token(), DeviceTokenReceiver.getDeviceToken());
	}
}
