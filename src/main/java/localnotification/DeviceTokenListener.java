/*
 * Callback that receives the device push token wrapped in an SdkResult.
 */
package localnotification;

import sdkresult.SdkResult;

/** Receives the device's push token: the token as the result's value, code 0 on success. */
public interface DeviceTokenListener {
    void onDeviceToken(SdkResult deviceTokenResult);
}
