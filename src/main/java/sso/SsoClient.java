/*
 * Receives the sign-in config at construction.
 */
package sso;

import sdkconfig.OAuthConfig;

/**
 * The single sign-on client; this build only constructs it, and nothing reads what it is given.
 */
public class SsoClient {
    public SsoClient(OAuthConfig config, String experiments, String packageName) {
    }
}
