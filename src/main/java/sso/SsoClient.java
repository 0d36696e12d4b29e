package sso;

import sdkconfig.OAuthConfig;

/**
 * The single sign-on client; this build only constructs it.
 */
public class SsoClient {
    private final OAuthConfig config;
    private final String experiments;
    private final String packageName;

    public SsoClient(OAuthConfig config, String experiments, String packageName) {
        this.config = config;
        this.experiments = experiments;
        this.packageName = packageName;
    }
}
