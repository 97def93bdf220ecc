package com.garbelix.sdk;

/**
 * The SDK's settings, built by the game at start from its shipped settings.
 */
public class GPCConfiguration {
    private String gameId;
    private String secretKey;
    private int iapItemsPageSize;
    private GPCGameDelegate gameDelegate;
    private String apiGatewayBaseUrl;
    private String kinesisEndpoint;
    private String realNameVerificationURL;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getIapItemsPageSize() {
        return iapItemsPageSize;
    }

    public void setIapItemsPageSize(int iapItemsPageSize) {
        this.iapItemsPageSize = iapItemsPageSize;
    }

    public GPCGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(GPCGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    /**
     * Base URL of the API gateway, ending with "/".
     */
    public String getApiGatewayBaseUrl() {
        return apiGatewayBaseUrl;
    }

    public void setApiGatewayBaseUrl(String apiGatewayBaseUrl) {
        this.apiGatewayBaseUrl = apiGatewayBaseUrl;
    }

    public String getKinesisEndpoint() {
        return kinesisEndpoint;
    }

    public void setKinesisEndpoint(String kinesisEndpoint) {
        this.kinesisEndpoint = kinesisEndpoint;
    }

    /**
     * The real-name verification web page; the panel appends the SSO token and the game id.
     */
    public String getRealNameVerificationURL() {
        return realNameVerificationURL;
    }

    public void setRealNameVerificationURL(String realNameVerificationURL) {
        this.realNameVerificationURL = realNameVerificationURL;
    }
}
