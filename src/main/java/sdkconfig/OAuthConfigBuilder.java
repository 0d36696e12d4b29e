/*
 * Mutable builder for OAuthConfig. Each setter stores one value and returns the builder, so calls
 * can be chained. Settings never set stay null in the result. build() can be called more than
 * once.
 */
package sdkconfig;

import android.content.Context;

/**
 * Collects the sign-in settings; build() makes the OAuthConfig from them.
 */
public final class OAuthConfigBuilder {
    private String clientId;
    private String gameName;
    private String redirectUri;
    private String locale;
    private String channel;
    private String realm;
    private String clientVersion;
    private String demographic;

    public OAuthConfigBuilder(Context context) {}

    public OAuthConfigBuilder setClientId(String clientId) { this.clientId = clientId; return this; }
    public OAuthConfigBuilder setGameName(String gameName) { this.gameName = gameName; return this; }
    public OAuthConfigBuilder setRedirectUri(String redirectUri) { this.redirectUri = redirectUri; return this; }
    public OAuthConfigBuilder setLocale(String locale) { this.locale = locale; return this; }
    public OAuthConfigBuilder setChannel(String channel) { this.channel = channel; return this; }
    public OAuthConfigBuilder setRealm(String realm) { this.realm = realm; return this; }
    public OAuthConfigBuilder setClientVersion(String clientVersion) { this.clientVersion = clientVersion; return this; }
    public OAuthConfigBuilder setDemographic(String demographic) { this.demographic = demographic; return this; }

    /**
     * Takes the current values, so later setter calls do not change a config already built.
     */
    public OAuthConfig build() {
        return new OAuthConfig(clientId, gameName, redirectUri, locale, channel, realm, clientVersion, demographic);
    }
}
