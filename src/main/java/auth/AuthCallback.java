/*
 * A single-method callback that AuthClient posts to the main looper.
 */
package auth;

import sdkresult.SdkResult;

/** Receives an AuthClient result on the main thread. */
public interface AuthCallback {
    void onAuthResult(SdkResult result);
}
