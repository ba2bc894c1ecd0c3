/*
 * Serializable settings for one OAuth 2 provider: an application id, a provider id, a secret, an
 * authorization URL and a token request URL. Each is a String with a plain getter and setter, and
 * each stays null until set. No field is transient, so all five values, the secret included, go
 * into any serialized form of this object.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class OAuth2ProviderConfiguration implements Serializable {

    private String oAuthApplicationId;
    private String oAuthProviderId;
    private String oAuthSecret;
    private String oAuthAuthorizationUrl;
    private String oAuthTokenRequestUrl;

    public String getOAuthApplicationId() {
        return oAuthApplicationId;
    }

    public void setOAuthApplicationId(String oAuthApplicationId) {
        this.oAuthApplicationId = oAuthApplicationId;
    }

    public String getOAuthProviderId() {
        return oAuthProviderId;
    }

    public void setOAuthProviderId(String oAuthProviderId) {
        this.oAuthProviderId = oAuthProviderId;
    }

    public String getOAuthAuthorizationUrl() {
        return oAuthAuthorizationUrl;
    }

    public void setOAuthAuthorizationUrl(String oAuthAuthorizationUrl) {
        this.oAuthAuthorizationUrl = oAuthAuthorizationUrl;
    }

    public String getOAuthSecret() {
        return oAuthSecret;
    }

    public void setOAuthSecret(String oAuthSecret) {
        this.oAuthSecret = oAuthSecret;
    }

    public String getOAuthTokenRequestUrl() {
        return oAuthTokenRequestUrl;
    }

    public void setOAuthTokenRequestUrl(String oAuthTokenRequestUrl) {
        this.oAuthTokenRequestUrl = oAuthTokenRequestUrl;
    }
}
