/*
 * Builds the payment QR-code web URL by filling a configured URL template with query parameters.
 * onPreInit subscribes an observer to the primary-app-config notification, and that observer
 * stores the "payment_qrcode_web" template from the "urls_ph" metadata; onDestroy unsubscribes it.
 * getPaymentQrcodeWebURL chains an SdkParamPlaceHolder to a PaymentPlaceHolder, lets the chain
 * turn each template parameter name into a key/value pair, and appends the pairs to the template
 * URL as query parameters. Until a template has been stored, the URL result is an empty string.
 */
package com.garbelix.sdk.utils.modules.urlsph;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class URLGeneratorModule implements Module {
   private static final  String TAG = "URLGeneratorModule";



    /**
     * Set only by the observer; it stays null until a config notification carrying
     * "payment_qrcode_web" arrives, and becomes null again if that entry fails to parse.
     */
    private URLPlaceholderItem paymentQrcodeWebItem = null;




    /**
     * Receives the merged pairs once per resolve call.
     */
    public interface OnParamsResolved {
        public void onParamsResolved(List<Pair<String, String>> params);
    }

    /**
     * Each link in the chain is offered every parameter name and answers null for names it does
     * not know; the results from its successor are appended after its own.
     */
    public static abstract class URLPlaceHolder {


        public URLPlaceHolder next = null;

        public URLPlaceHolder(URLPlaceHolder nextURLPlaceHolder){
            this.next = nextURLPlaceHolder;
        };

        /**
         * Each implementation here answers through callback, passing null for names it does not
         * handle.
         */
        public abstract void resolveParam(String param, OnResult callback);

        public interface OnResult {
            public void OnComplete(Pair<String, String> result);
        }

        /**
         * Collects results in one list: first this holder's pairs in template order, then the
         * pairs from next. A parameter that throws is logged and skipped. The callback fires once,
         * before returning, with the pairs that have arrived by then; resolve does not wait for
         * callbacks that run later.
         */
        public void resolve(URLPlaceholderItem urlPlaceholderItem, OnParamsResolved callback){
            final List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            for (String param : urlPlaceholderItem.getParams()) {
                try{
                    this.resolveParam(param, new OnResult() {
                        @Override
                        public void OnComplete(Pair<String, String> result) {
                            // Null means the name is unknown to this holder, so nothing is added
                            // and another holder in the chain may supply it.
                            if(result != null){
                                params.add(result);
                            }
                        }
                    });
                }catch (Exception e){
                    LogUtils.e(TAG, "", e);
                }
            }

            try {
                if(this.next != null){
                    this.next.resolve(urlPlaceholderItem, new OnParamsResolved() {
                        @Override
                        public void onParamsResolved(List<Pair<String, String>> params2) {
                            if(params2 != null){
                                params.addAll(params2);
                            }
                        }
                    });
                }
            }catch (Exception e){
                LogUtils.e(TAG, "", e);
            }
            callback.onParamsResolved(params);
        }
    }


    /**
     * Supplies the per-order values given to getPaymentQrcodeWebURL; it is placed last in the
     * chain.
     */
    public static class PaymentPlaceHolder extends URLPlaceHolder {

        private String payload= null;
        private String pcId= null;
        private String currency= null;
        private String tradeType= null;


        public PaymentPlaceHolder(String tradeType, String pcId, String currency, String payload, URLPlaceHolder nextURLPlaceHolder) {
            super(nextURLPlaceHolder);
            this.tradeType = tradeType;
            this.pcId = pcId;
            this.currency = currency;
            this.payload = payload;
        }


        @Override
        public void resolveParam(String param, OnResult callback) {
            // Maps each template name to a query key: TRADE_TYPE to trade_type, PAYLOAD to
            // payload, PC_ID to pc_id and CURRENCY to currency. Values are passed as given,
            // including null.
            switch (param) {
                case "TRADE_TYPE":
                    callback.OnComplete(new Pair<String, String>("trade_type", tradeType));
                    return;
                case "PAYLOAD":
                    callback.OnComplete(new Pair<String, String>("payload", payload));
                    return;
                case "PC_ID":
                    callback.OnComplete(new Pair<String, String>("pc_id", pcId));
                    return;
                case "CURRENCY":
                    callback.OnComplete(new Pair<String, String>("currency", currency));
                    return;

            }
            callback.OnComplete(null);
        }
    }



    /**
     * Supplies SDK-wide identity and session values, read from the configuration, session and id
     * managers at the moment a parameter is resolved.
     */
    public static class SdkParamPlaceHolder extends URLPlaceHolder {

        public SdkParamPlaceHolder(URLPlaceHolder nextURLPlaceHolder) {
            super(nextURLPlaceHolder);
        }

        public String getServerId(){
            // Every link of the call chain is null-checked, and any missing link yields an empty
            // string instead of a value.
            if(GPCConfigurationManager.sharedInstance().configuration() != null
                    && GPCConfigurationManager.sharedInstance().configuration().getGameDelegate() != null
                    && GPCConfigurationManager.sharedInstance().configuration().getGameDelegate().getServerInfo() != null
                    ){
                // Concatenating with "" turns the server id into its string form.
                return GPCConfigurationManager.sharedInstance().configuration().getGameDelegate().getServerInfo().getServerId()+"";
            }
            return "";
        }

        public String getCharId(){
            if(GPCConfigurationManager.sharedInstance().configuration() != null
                    && GPCConfigurationManager.sharedInstance().configuration().getGameDelegate() != null
                    && GPCConfigurationManager.sharedInstance().configuration().getGameDelegate().getCharacter() != null
                    ){
                if(TextUtils.isEmpty(GPCConfigurationManager.sharedInstance().configuration().getGameDelegate().getCharacter().getCharId())){
                    return "";
                }else{
                    return GPCConfigurationManager.sharedInstance().configuration().getGameDelegate().getCharacter().getCharId();
                }
            }
            return "";
        }




        /**
         * Returns an empty string when there is no session or its user id is empty.
         */
        public String getUserId(){
            String userId = "";
            if(GPCSessionManager.sharedInstance().currentSession() != null){
                if(!TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())){
                    userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                }
            }
            return userId;
        }

        public String getGameId(){
            String gameId = "";
            if(!TextUtils.isEmpty(GPCConfigurationManager.sharedInstance().configuration().getGameId())){
                gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
            }
            return gameId;
        }

        public String getAccessKey(){
            String accessKey = "";
            if(GPCSessionManager.sharedInstance().currentSession() != null
                    && !TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getAccesskey())){
                accessKey = GPCSessionManager.sharedInstance().currentSession().getAccesskey();
            }
            return accessKey;
        }

        @Override
        public void resolveParam(String param, final OnResult callback) {
            // Names start with GPC_. For example, GPC_USER_ID becomes ("user_id", id), or
            // ("user_id", "") with no session, so the key still appears in the URL with an empty
            // value. Unknown names give null.
            switch (param){
                case "GPC_UDID":
                    callback.OnComplete(new Pair<String, String > ("udid",
                            ModulesManager.dataCenterModule().getGuestDeviceId()));
                    return;
                case "GPC_UIID":
                    callback.OnComplete(new Pair<String, String > ("uiid",
                            GPCIdsManager.sharedInstance().getUIID()));
                    return;

                case "GPC_SERVER_ID":

                    callback.OnComplete(new Pair<String, String>("server_id", getServerId()));
                    return;
                case "GPC_GAME_ID":
                    callback.OnComplete(new Pair<String, String>("game_id", getGameId()));
                    return;
                case "GPC_CHAR_ID":
                    callback.OnComplete(new Pair<String, String>("char_id", getCharId()));
                    return;
                case "GPC_USER_ID":
                    callback.OnComplete(new Pair<String, String>("user_id", getUserId()));
                    return;
                case "GPC_SSO_TOKEN":
                    fetchSsoToken(callback);
                    return;
                case "GPC_ACCESS_KEY":
                    callback.OnComplete(new Pair<String, String>("access_key", getAccessKey()));
                    return;

                default:
                    callback.OnComplete(null);
                    break;
            }
        }

        /**
         * The exception argument is ignored; a null token is sent as an empty sso_token so the key
         * is still present.
         */
        public void fetchSsoToken(final OnResult callback) {
            new GPCSSOTokenDefaultCompatProxy().getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
                @Override
                public void onComplete(GPCException exception, String webToken) {
                    if(webToken != null){
                        callback.OnComplete(new Pair<String, String>("sso_token", webToken));
                    }else{
                        callback.OnComplete(new Pair<String, String>("sso_token", ""));
                    }
                }
            });
        }


    }

    /**
     * Delivers the URL through callback, or "" when no template has been loaded.
     */
    public void getPaymentQrcodeWebURL(String tradeType, String pcId, String currency, String payload, final OnGetReqeustURLResult callback){

        if(this.paymentQrcodeWebItem == null){
            callback.OnComplete("");
            return;
        }

        PaymentPlaceHolder paymentPlaceHolder = new PaymentPlaceHolder(tradeType, pcId, currency, payload, null);
        // The chain order fixes the query order, with SDK pairs before payment pairs. For example,
        // params ["TRADE_TYPE", "GPC_USER_ID"] yields user_id first and then trade_type, so the
        // query reads ?user_id=…&trade_type=….
        URLPlaceHolder sdkParamPlaceHolder = new SdkParamPlaceHolder( paymentPlaceHolder);
        sdkParamPlaceHolder.resolve(paymentQrcodeWebItem, new OnParamsResolved() {
            @Override
            public void onParamsResolved(List<Pair<String, String>> params) {
                // Pairs are appended to whatever query the template URL already carries, and
                // appendQueryParameter encodes each key and value.
                Uri.Builder builder = Uri.parse(paymentQrcodeWebItem.getUrl()).buildUpon();
                if(params != null && params.size() != 0){
                    for(Pair<String, String> param : params){
                        if(param != null){
                            builder.appendQueryParameter(param.first, param.second);
                        }
                    }
                }
                callback.OnComplete(builder.build().toString());
            }
        });

    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // This must run before the config notification is posted, or the template is never stored.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", observer);
    }

    @Override
    public void onAsyncInit() {

    }


    @Override
    public void onUserIdChange(String oldUid, String uid) {
    }

    @Override
    public void onSessionIdChange(String oldSid, String sid) {
    }

    @Override
    public void onGameIdChange(String oldGid, String gid) {
    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", observer);

    }

    @Override
    public void onInitFinish() {

    }

    private final GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
            // Ignores notifications whose object is not a LoadedPrimaryAppConfigEvent.
            if (notification == null || notification.getObject() == null || !(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
                return;
            }
            LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
            LogUtils.d(TAG, "rec Primary AppConfig notify.");
            GPCPrimaryAppConfig primaryAppConfig = event.getPrimaryAppConfig();
            if (primaryAppConfig == null) {
                LogUtils.e(TAG, "appConfig is null");
                return;
            }
            String metaData = primaryAppConfig.getMetaData();
            try {
                JSONObject metaDataJson =  new JSONObject(metaData);

                if(metaDataJson.isNull("urls_ph")){
                    LogUtils.e(TAG, "urls_ph is null");
                    return;
                }

                JSONObject urlsPh = metaDataJson.getJSONObject("urls_ph");

                // A config without this entry leaves the previous template in place, and malformed
                // metadata is logged by the catch below and also leaves it in place.
                if(!urlsPh.isNull("payment_qrcode_web")){
                    URLGeneratorModule.this.paymentQrcodeWebItem = URLPlaceholderItem.createFromJson(urlsPh.getJSONObject("payment_qrcode_web"));
                }

            }catch (Exception e){
                LogUtils.e(TAG, "", e);
            }
        }
    };

}
