/*
 * Builds the SDK's account, device, storage, risk, translation, real-name and other service
 * objects. Any spy registered in ModuleBaseFactory under the requested type's class name takes
 * priority. Each getter looks up the spy, logs its class name at error level and returns it, or
 * else constructs a new implementation. Nothing is cached, so every call without a spy yields a
 * separate instance, and unlike Factory none of these methods is synchronized. Arguments such as
 * context, game id or languages reach only the new implementation and are ignored when a spy is
 * returned.
 */
package com.garbelix.sdk.utils.factory;

import realname.verification.RemoteRealNameVerificationService;
import realname.verification.RealNameCacheService;
import app.push.device.MobileDeviceService;
import app.push.device.DeviceServiceImpl;
import norlaro.service.impl.NorlaRoServiceImpl;
import storage.upload.CDNUploaderImpl;
import storage.upload.StorageServiceImpl;
import gamesdk.core.modules.apprating.service.AppRatingServiceImpl;
import gamesdk.core.modules.incident.service.IncidentServiceImpl;
import gamesdk.core.modules.risk.service.RiskServiceImpl;
import gamesdk.core.modules.translate.service.TranslationServiceImpl;

import android.content.Context;

import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.AccountServiceAGImpl;
import com.garbelix.sdk.norlaro.service.NorlaRoService;
import com.garbelix.sdk.apprating.service.AppRatingService;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.realname.GPCRealNameVerification;
import com.garbelix.sdk.realname.helper.RealNameVerification;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.risk.service.RiskService;
import com.garbelix.sdk.storage.GPCCDNUploader;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.translate.service.TranslationService;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

public final class MiscFactory extends ModuleBaseFactory {
    /**
     * Log tag shared by every spy message in this class.
     */
    private static final String TAG = "MiscFactory";

    public static AccountService getAccountService() {
        // The lookup key is the interface's full name, so a spy must be registered as
        // "com.garbelix.sdk.account.service.AccountService" to replace AccountServiceAGImpl.
        AccountService spyTarget = getSpyObject(AccountService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new AccountServiceAGImpl();
    }

    public static NorlaRoService getNorlaRoService(String gameId,
            final String secretKey) {
        NorlaRoService spyTarget = getSpyObject(NorlaRoService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        // A spy is returned as is, so callers passing different gameId and secretKey values all
        // get the same spy object.
        return new NorlaRoServiceImpl(gameId, secretKey);
    }

    public static AppRatingService getAppRatingService() {
        AppRatingService spyTarget = getSpyObject(AppRatingService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        // The URL matcher for "config" is fetched from the local config manager on each call, and
        // only when no spy is registered, so returning a spy never touches ModulesManager.
        IURLMatcher generalUrl = ModulesManager.getLocalConfigManager()
                .getGeneralUrl("config");
        return new AppRatingServiceImpl(generalUrl);
    }

    public static GPCCDNUploader getCDNUploader() {
        GPCCDNUploader spyTarget = getSpyObject(GPCCDNUploader.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new CDNUploaderImpl();
    }

    public static DeviceService getDeviceService() {
        DeviceService spyTarget = getSpyObject(DeviceService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new DeviceServiceImpl();
    }

    public static IncidentService getIncidentService(Context context) {
        IncidentService spyTarget = getSpyObject(IncidentService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new IncidentServiceImpl(context);
    }

    public static MobileDeviceService getMobileDeviceService(Context context) {
        // MobileDeviceService is built directly, so its own class name is the key, and a spy of
        // another type makes this assignment throw ClassCastException.
        MobileDeviceService spyTarget = getSpyObject(MobileDeviceService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new MobileDeviceService(context);
    }

    public static RealNameVerification getRealNameVerification() {
        RealNameVerification spyObject = getSpyObject(RealNameVerification.class);
        if (spyObject != null) {
            LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
            return spyObject;
        }
        // The RealNameVerification interface is served by GPCRealNameVerification from the SDK
        // package, not from the realname.verification package used by the next two getters.
        return new GPCRealNameVerification();
    }

    public static RealNameCacheService getRealNameVerificationCacheService() {
        RealNameCacheService spyObject = getSpyObject(RealNameCacheService.class);
        if (spyObject != null) {
            LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
            return spyObject;
        }
        // Same key rule as MobileDeviceService: RealNameCacheService is constructed directly, so
        // its own class name is the key.
        return new RealNameCacheService();
    }

    public static RealNameVerificationService getRealNameVerificationService() {
        RealNameVerificationService spyObject = getSpyObject(RealNameVerificationService.class);
        if (spyObject != null) {
            LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
            return spyObject;
        }
        // This getter is separate from the cache getter above, so the two never hand out the same
        // object unless both keys hold one spy.
        return new RemoteRealNameVerificationService();
    }

    public static RiskService getRiskService() {
        RiskService spyTarget = getSpyObject(RiskService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new RiskServiceImpl();
    }

    public static StorageService getStorageService() {
        StorageService spyTarget = getSpyObject(StorageService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new StorageServiceImpl();
    }

    public static TranslationService getTranslationService(String gameId,
            String sourceLanguage, String targetLanguage, int detect) {
        TranslationService spyTarget = getSpyObject(TranslationService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        // All four arguments, including detect as a plain int, go straight to the constructor with
        // no checking here.
        return new TranslationServiceImpl(gameId, sourceLanguage, targetLanguage, detect);
    }
}
