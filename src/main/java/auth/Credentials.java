/*
 * Keeps no state of its own: each getToken call reads SessionBridge again, so a new session
 * applies to the next request.
 */
package auth;

import com.nordetec.mobile951.SessionBridge;

/**
 * The payments API's credentials: the session token that SessionBridge holds, read at each request.
 */
public class Credentials {
    /** The bearer token, or null when there is no session. */
    public String getToken() {
        return SessionBridge.token();
    }
}
