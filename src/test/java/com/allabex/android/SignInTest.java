/*
 * Checks each way of signing in: game token, Google Play, web sign-in with its redirect, password
 * tokens, and revoking. token polls like the engine until the result code leaves -2, checks for
 * success (0), and reads the token. The token reads once, and a second read gives "".
 * SignInApi.issued maps each token the server issued to the code or user name it was issued for.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.allabex.mobilesdk.federatedLogin.FederatedLoginAuthActivity;
import com.nordetec.mobile951.Connection951;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SignInApi;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** Polls as the engine does; returns the token, which reads once. */
    private static String token(JagexMobileSDKWrapper wrapper, boolean success) {
        // -2 means the request has no result yet.
        TestApp.await(() -> wrapper.getResultCode() != -2);
        assertEquals(success, wrapper.getResultCode() == 0);
        String token = wrapper.getSSOToken();
        assertEquals("", wrapper.getSSOToken());
        return token;
    }

    @Test
    public void signInCallsGetASessionToken() {
        JagexMobileSDKWrapper wrapper = TestApp.start().wrapper;
        // The flag is passed through to FederatedLoginAuthActivity.
        JagexMobileSDKWrapper.setTriggerGoogleLoginDoBScopeFailure(true);
        assertTrue(FederatedLoginAuthActivity.isTriggerDoBScopeFailure());
        for (Runnable signIn : new Runnable[] {wrapper::requestGameToken, () -> wrapper.authenticateWithGooglePlay(0), wrapper::authenticateWithJagexWeb}) {
            signIn.run();
            // Each way of signing in must produce a token that the server recorded as a session.
            assertTrue(TestApp.server().sessions.contains(token(wrapper, true)));
            assertTrue(wrapper.isUserAuthenticated());
        }
        JagexMobileSDKWrapper.setTriggerGoogleLoginDoBScopeFailure(false);
        Connection951.useHomeWifi(true); // nothing listens on the home address
        try {
            wrapper.requestGameToken();
            // A failed sign-in gives result code 1 and an empty token.
            assertEquals("", token(wrapper, false));
        } finally {
            Connection951.useHomeWifi(false);
        }
    }

    @Test
    public void webResponseCodeIsExchanged() {
        JagexMobileSDKWrapper wrapper = TestApp.start().wrapper;
        Intent redirect = new Intent().setData(Uri.parse("com.nordetec.mobile951:/oauth2redirect?code=c0de"));
        wrapper.handleAuthenticateWithJagexWebResponse(Activity.RESULT_OK, redirect);
        // The code from the redirect's query was exchanged for a token.
        assertEquals("c0de", SignInApi.issued.get(token(wrapper, true)));
        // A cancelled result fails even with a code present, as does a redirect carrying only an
        // error.
        wrapper.handleAuthenticateWithJagexWebResponse(Activity.RESULT_CANCELED, redirect);
        assertEquals("", token(wrapper, false));
        redirect.setData(Uri.parse("com.nordetec.mobile951:/oauth2redirect?error=access_denied"));
        wrapper.handleAuthenticateWithJagexWebResponse(Activity.RESULT_OK, redirect);
        assertEquals("", token(wrapper, false));
    }

    @Test
    public void passwordTokensNeedAPassword() {
        JagexMobileSDKWrapper wrapper = TestApp.start().wrapper;
        // bob's request has an empty password; the test checks that bob never gets a token.
        wrapper.requestOAuth2Tokens("bob", "", "isp", "");
        wrapper.requestOAuth2Tokens("alice", "secret", "isp", "");
        TestApp.await(() -> SignInApi.issued.containsValue("alice"));
        // The client sends one request at a time, so bob's was answered first.
        assertFalse(SignInApi.issued.containsValue("bob"));
    }

    @Test
    public void revokeClearsTheTokenAndRevokes() {
        JagexMobileSDKWrapper wrapper = TestApp.start().wrapper;
        TestApp.signIn(wrapper);
        wrapper.requestOAuth2Tokens("carol", "secret", "", "");
        // Revoked before carol's token has come: it is revoked once it comes.
        wrapper.revokeOAuth2Credentials();
        // Revoking resets the result to pending and clears the token at once, without waiting for
        // the server.
        assertEquals(-2, wrapper.getResultCode());
        assertEquals("", wrapper.getSSOToken());
        wrapper.requestOAuth2Tokens("dave", "secret", "", "");
        // dave's request is queued behind carol's, so when dave's token exists, carol's has
        // already come and been revoked, taking it out of issued.
        TestApp.await(() -> SignInApi.issued.containsValue("dave") && !SignInApi.issued.containsValue("carol"));
    }
}
