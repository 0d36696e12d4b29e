/*
 * A static facade over PushService. initialise keeps one instance for token requests, while
 * setUserId builds a new one from the activity's application context for each registration.
 */
package com.allabex.mobilesdk.notifications;

import android.app.Activity;

import localnotification.DeviceTokenListener;
import push.PushService;
import sdkresult.SdkResult;

/**
 * The app's side of push messaging: this install's device token and the user it is registered for.
 */
public final class MobileNotificationService {

    /**
     * Null until initialise is called; requestDeviceToken answers with code 1 while it is null.
     */
    private static PushService service;

    private MobileNotificationService() {}

    public static void initialise(Activity activity) {
        service = new PushService(activity.getApplicationContext());
    }

    /** Gives the listener the token (code 0), or "" with code 1 before initialise. */
    public static void requestDeviceToken(DeviceTokenListener listener) {
        listener.onDeviceToken(service == null ? new SdkResult("", 1) : new SdkResult(service.token(), 0));
    }

    public static void setUserId(Activity activity, String userId) {
        // Works without initialise, because it does not use the stored service.
        new PushService(activity.getApplicationContext()).register(userId);
    }
}
