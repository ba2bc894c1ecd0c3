/*
 * Holds three strings for one provider login: the provider id, the access token and the refresh
 * token, each set separately.
 */
package com.altario.CircularData.p2g.data;

/**
 * Tokens the user holds at an outside OAuth 2 provider.
 */
public class OAuth2Token {
    /**
     * Nothing here checks that the three values belong together; each field starts null, so an
     * unfilled token object returns null for both tokens.
     */
    private String oAuthProviderId;
    private String oAuthAccessToken;
    private String oAuthRefreshToken;

    public OAuth2Token() {
    }

    public void setOAuthProviderId(String oAuthProviderId) {
        this.oAuthProviderId = oAuthProviderId;
    }

    public String getOAuthAccessToken() {
        return oAuthAccessToken;
    }

    public void setOAuthAccessToken(String oAuthAccessToken) {
        this.oAuthAccessToken = oAuthAccessToken;
    }

    public String getOAuthRefreshToken() {
        return oAuthRefreshToken;
    }

    public void setOAuthRefreshToken(String oAuthRefreshToken) {
        this.oAuthRefreshToken = oAuthRefreshToken;
    }
}
