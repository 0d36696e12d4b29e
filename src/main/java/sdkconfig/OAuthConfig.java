/*
 * Immutable holder for the sign-in settings. Only the client id, game name and redirect URI have
 * getters. The constructor is package-private, so outside this package only
 * OAuthConfigBuilder.build() creates one.
 */
package sdkconfig;

/**
 * The sign-in settings the wrapper's init builds once and shares with the SSO, auth and payments clients.
 */
public final class OAuthConfig {
    private final String clientId;
    private final String gameName;
    private final String redirectUri;
    private final String locale;
    private final String channel;
    private final String realm;
    private final String clientVersion;
    private final String demographic;

    /**
     * Values are stored as given; any that were never set on the builder arrive as null.
     */
    OAuthConfig(String clientId, String gameName, String redirectUri, String locale, String channel, String realm,
            String clientVersion, String demographic) {
        this.clientId = clientId;
        this.gameName = gameName;
        this.redirectUri = redirectUri;
        this.locale = locale;
        this.channel = channel;
        this.realm = realm;
        this.clientVersion = clientVersion;
        this.demographic = demographic;
    }

    public String getClientId() { return clientId; }
    public String getGameName() { return gameName; }
    public String getRedirectUri() { return redirectUri; }
}
