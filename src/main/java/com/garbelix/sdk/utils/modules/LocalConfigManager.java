package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;

/**
 * Service URLs and ids from the configuration the SDK was started with.
 */
public class LocalConfigManager extends BaseModule {
    private GPCConfiguration configuration;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Every general service (e.g. "config") is reached through the API gateway.
     */
    public IURLMatcher getGeneralUrl(final String name) {
        return new IURLMatcher() {
            @Override
            public String getUrl() {
                return configuration.getApiGatewayBaseUrl();
            }
        };
    }

    /**
     * The family the game's ids belong to: the game id.
     */
    public String getIdAlias() {
        return configuration.getGameId();
    }
}
