/*
 * Builds API gateway HTTP services and the client wrappers over them, and holds the common request
 * headers for API and WebView calls. onPreInit stores the context, and onInitFinish creates the
 * gateway config from the SDK configuration and persists it, so both must run before any service
 * getter. Every getter builds a fresh service with its own URL builder, HTTP client, headers
 * builder and ModulesCompatProxy. The proxy supplies the family, guest device id and server time,
 * and it triggers an NTP resync through ServerTimeModule when a request reports an invalid date.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.service.interceptors.HTTPCommonRequestHeaderInterceptor;
import com.garbelix.sdk.service.request.api.APIGatewayConfig;
import com.garbelix.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.garbelix.sdk.service.request.api.APIGatewayHTTPServiceCallback;
import com.garbelix.sdk.service.request.api.APIGatewayMultiLinkImpl;
import com.garbelix.sdk.service.request.api.APIGatewayMultiLinkImplRefactor;
import com.garbelix.sdk.service.request.api.BaseHTTPService;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.SimpleServiceClient;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.service.request.prefixe.IServiceCall;
import com.garbelix.sdk.service.request.prefixe.ServiceCallAGImpl;
import com.garbelix.sdk.utils.common.GPCPersistence;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactoryModule implements Module {
    private static final String TAG = "ServiceFactoryModule";
    private Context context;

    /**
     * Persistence key under which the serialized gateway config is written.
     */
    public static final String APIGATEWAY_CONFIG = "apigateway_config";

    /**
     * Null until onInitFinish runs; the service getters pass it on as is.
     */
    private APIGatewayConfig apiGatewayConfig;

    private Map<String, String> commonApiRequestHeaders = new HashMap<>();

    private Map<String, String> commonWebViewRequestHeaders = new HashMap<>();

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {
        // A new config is built on every call, replacing any config set earlier through
        // setApiGatewayConfig.
        apiGatewayConfig = new APIGatewayConfig();
        apiGatewayConfig.setGameId(GPCConfigurationManager.sharedInstance().configuration().getGameId());
        apiGatewayConfig.setToken(GPCConfigurationManager.sharedInstance().configuration().getGameId());
        apiGatewayConfig.setSecretKey(GPCConfigurationManager.sharedInstance().configuration().getSecretKey());
        // Depends on the context stored by onPreInit.
        GPCPersistence manager = new GPCPersistence(context);
        manager.writeString(APIGATEWAY_CONFIG, apiGatewayConfig.toPersistenceData());
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.context = context;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onGameIdChange(String previous, String current) {

    }

    @Override
    public void onUserIdChange(String previous, String current) {

    }

    @Override
    public void onSessionIdChange(String previous, String current) {

    }


    public APIGatewayConfig getApiGatewayConfig() {
        return apiGatewayConfig;
    }

    public void setApiGatewayConfig(APIGatewayConfig apiGatewayConfig) {
        this.apiGatewayConfig = apiGatewayConfig;
    }

    @Deprecated
    public HTTPService getHTTPService() {
        // Resolves the base URL from the current SDK configuration through the APIGATEWAY rule.
        GPCServiceURLBuilder serviceURLBuilder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(GPCConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "");
        // The service and its headers builder share one proxy instance, so both read the same
        // family, device id and server time sources.
        ModulesCompatProxy apiGatewaySdkCompatProxy = new ModulesCompatProxy();
        BaseHTTPService realService = new APIGatewayMultiLinkImpl(this.context, Factory.httpFactory().createHTTPClient(), serviceURLBuilder, apiGatewaySdkCompatProxy, apiGatewayConfig);
        realService.setHeadersBuilder(new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, apiGatewaySdkCompatProxy));
        // Every service built here gets the common header interceptor in addition to the headers
        // builder.
        realService.addHTTPInterceptor(new HTTPCommonRequestHeaderInterceptor());
        return realService;
    }

    /**
     * Same assembly as getHTTPService; the only difference is the APIGatewayMultiLinkImplRefactor
     * implementation.
     */
    public HTTPService getHTTPServiceRefactor() {
        GPCServiceURLBuilder serviceURLBuilder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(GPCConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "");
        ModulesCompatProxy apiGatewaySdkCompatProxy = new ModulesCompatProxy();
        BaseHTTPService realService = new APIGatewayMultiLinkImplRefactor(this.context, Factory.httpFactory().createHTTPClient(), serviceURLBuilder, apiGatewaySdkCompatProxy, apiGatewayConfig);
        realService.setHeadersBuilder(new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, apiGatewaySdkCompatProxy));
        realService.addHTTPInterceptor(new HTTPCommonRequestHeaderInterceptor());
        return realService;
    }

    @Deprecated
    public ILegacyServiceClient getService() {
        return new LegacyServiceClient(getHTTPService());
    }

    public ILegacyServiceClient getServiceRefactor() {
        return new LegacyServiceClient(getHTTPServiceRefactor());
    }

    /**
     * Built on the deprecated getHTTPService path, as is getServiceCall.
     */
    public IServiceClient getServiceClient() {
        return new SimpleServiceClient(getHTTPService());
    }

    public IServiceCall getServiceCall() {
        return new ServiceCallAGImpl(getHTTPService());
    }

    /**
     * Returns the live map, so changes a caller makes are seen by every later reader.
     */
    public Map<String, String> getCommonApiRequestHeaders() {
        return commonApiRequestHeaders;
    }

    /**
     * Merges into the existing map rather than replacing it. Keys absent from the argument stay as
     * they are, and keys present in both take the new value.
     */
    public void setCommonApiRequestHeaders(Map<String, String> commonApiRequestHeaders) {
        this.commonApiRequestHeaders.putAll(commonApiRequestHeaders);
    }

    public Map<String, String> getCommonWebViewRequestHeaders() {
        return commonWebViewRequestHeaders;
    }

    /**
     * Follows the same merge rule as the API headers.
     */
    public void setCommonWebViewRequestHeaders(Map<String, String> commonWebViewRequestHeaders) {
        this.commonWebViewRequestHeaders.putAll(commonWebViewRequestHeaders);
    }

    /**
     * Bridges gateway requests to other modules: identity values come from the local config and
     * data center modules, and time comes from ServerTimeModule.
     */
    public static class ModulesCompatProxy implements APIGatewayDefaultHeadersBuilder.CompatProxy, APIGatewayHTTPServiceCallback.Handler {

        @Override
        public String getFamily() {
            return ModulesManager.getLocalConfigManager().getIdAlias();
        }

        @Override
        public String getGuestDeviceId() {
            return ModulesManager.dataCenterModule().getGuestDeviceId();
        }

        /**
         * Called when a request reports an invalid date. It starts an NTP sync, which is skipped
         * if another caller holds the lock or the last success is within TIME_PERIOD.
         */
        @Override
        public void onInvalidDate() {
            ServerTimeModule.sharedInstance().syncServerTime();
        }

        /**
         * Returns milliseconds: the NTP- or config-corrected time once synchronized, otherwise the
         * device clock. It also falls back to the device clock on any exception.
         */
        @Override
        public long getServerTime() {
            try {
                if (ServerTimeModule.sharedInstance().isSynchronizedServerTime()) {
                    long severTimestamp = ServerTimeModule.sharedInstance().getSeverTimestamp();
                    LogUtils.d(TAG, "severTimestamp:" + severTimestamp);
                    return severTimestamp;
                } else {
                    LogUtils.d(TAG, "without Async Server Time");
                    return System.currentTimeMillis();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                return System.currentTimeMillis();
            }
        }
    }
}
