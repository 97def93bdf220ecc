/*
 * Loads a user's real-name verification state for a game, preferring a locally cached result and
 * otherwise asking the verification service with a web SSO token. loadState reads the cache entry
 * keyed by game and user id and accepts it only if it was saved under the same access key. On a
 * miss or a key mismatch it fetches a token and then calls the service. A cache entry read along
 * the way is carried down the chain as a fallback, so token or service failures can still report
 * the last saved result with its save time. Each successful service answer replaces the cache.
 */
package realname.verification;

import android.text.TextUtils;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.GPCRealNameVerificationCompatProxy;
import com.garbelix.sdk.realname.GPCVerificationStateListener;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.service.LoadBackupRealnameStateListener;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.realname.service.VerificationStateListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.CacheUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import app.realname.backup.RealNameVerificationResultBackup;

public class RealNameCacheService {
    private static final String TAG = "RealNameVerificationCacheService";
    private static final String CACHE_NAME = "realnamestate";
    /**
     * Obtained once from MiscFactory in the constructor; every service lookup in verifyRealName
     * goes through it.
     */
    private RealNameVerificationService verificationService;

    public RealNameCacheService() {
        verificationService = MiscFactory.getRealNameVerificationService();
    }

    public void readCacheAsync(final String uid, final String gid, final LoadBackupRealnameStateListener listener) {
        String path = getCacheFilePath(uid, gid);
        CacheUtils.readCacheAync(path, new CacheUtils.ReadCacheListener() {
            @Override
            public void onComplete(GPCException exforReadCache, String data) {

                LogUtils.d(TAG, "read cache, data:" + data);

                // The listener gets the read exception together with either a parsed backup or
                // null; an empty read and unparsable JSON both yield null, which makes loadState
                // go to the network.
                if (TextUtils.isEmpty(data)) {
                    // nothing cached, continue without a backup
                    LogUtils.d(TAG, "exforReadCache:" + exforReadCache.toString());
                    listener.onResult(exforReadCache, null);
                } else {
                    RealNameVerificationResultBackup resultCache = RealNameVerificationResultBackup.fromJson(data);
                    if (resultCache == null) {
                        // json format error, ignore caches if so.
                        LogUtils.e(TAG, "cache data format error.");
                        listener.onResult(exforReadCache, null);
                    } else {
                        LogUtils.e(TAG, "cache data format success, return.");
                        listener.onResult(exforReadCache, resultCache);
                    }
                }
            }
        });
    }

    /**
     * Each user-game pair gets its own entry: gid "g1" and uid "u1" give the file name
     * "realnamestate_g1_u1", which the path module resolves with CACHE_NAME as its first argument.
     */
    public String getCacheFilePath(String uid, String gid) {
        String cacheFileName = CACHE_NAME + "_" + gid + "_" + uid;
        return ModulesManager.pathModule().getDataCacheFilePath(CACHE_NAME, cacheFileName);

    }

    public void loadState(GPCRealNameVerificationCompatProxy proxy, GPCVerificationStateListener listener) {
        readCacheAsync(proxy.getUserId(), proxy.getGameId(), ((exforReadCache, resultCache) -> {
            // The cache is used only when the stored MD5 of the access key equals the MD5 of the
            // proxy's current key, so a changed key invalidates the entry; 0 is passed here as for
            // a fresh service result, while fallbacks pass the backup's save time.
            if (resultCache != null && resultCache.isAccessKeyValid(new MD5().getMD5ofStr(proxy.getAccessKey()))) {
                LogUtils.i(TAG, "use cache");
                listener.onResult(GPCException.noneException(), resultCache.getResult(), 0);
            } else {
                // On a miss the backup, even one whose key did not match, is still passed on and
                // may be returned if the later steps fail.
                fetchWebSsoToken(proxy, resultCache, listener);
            }
        }));
    }

    public void fetchWebSsoToken(GPCRealNameVerificationCompatProxy proxy, RealNameVerificationResultBackup backup, GPCVerificationStateListener listener) {
        proxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCException exception, String ssoToken) {
                if (TextUtils.isEmpty(ssoToken)) {
                    LogUtils.e(TAG, "SSOToken is null");
                    // An empty or null token becomes error 290105 wrapping the token call's
                    // exception; with a backup the caller gets that error with the backup's result
                    // and save time, otherwise a null result and 0.
                    GPCException getSsoTokenError = GPCException.exception("290105",null,null,exception);
                    if (null == backup) {
                        listener.onResult(getSsoTokenError, null, 0);
                    } else {
                        listener.onResult(getSsoTokenError, backup.getResult(), backup.getBackupsTimeStamp());
                    }
                } else {
                    verifyRealName(ssoToken, proxy, backup, listener);
                }

            }
        });
    }

    private void verifyRealName(String webSsoToken, GPCRealNameVerificationCompatProxy proxy, RealNameVerificationResultBackup backup, GPCVerificationStateListener listener) {

        verificationService.requestState(webSsoToken, proxy.getUserId(), proxy.getGameId(), new VerificationStateListener() {
            @Override
            public void onResult(GPCException ex, GPCRealNameVerificationResult verificationResult) {
                // On a service error the backup, if any, is reported with its save time; without
                // one the service's own result goes through with 0, and the remote implementation
                // in this package always passes null on its error paths.
                if (ex.isOccurred()) {
                    LogUtils.d(TAG, "read cache");
                    if (null == backup) {
                        listener.onResult(ex, verificationResult, 0);
                    } else {
                        listener.onResult(ex, backup.getResult(), backup.getBackupsTimeStamp());
                    }
                } else {
                    LogUtils.d(TAG, "verificationResult:" + verificationResult);
                    // The cache update runs through CacheUtils callbacks, and its outcome does not
                    // change what the listener receives.
                    replaceCache(verificationResult, proxy);
                    listener.onResult(ex, verificationResult, 0);
                }
            }
        });
    }

    private void replaceCache(GPCRealNameVerificationResult verificationResult, GPCRealNameVerificationCompatProxy proxy) {
        // The write is issued inside the clear's callback, so it starts only after the clear
        // reports completion, and it goes ahead whether or not the clear succeeded.
        String oldCacheFilePath = ModulesManager.pathModule().getDataCachePath() + CACHE_NAME;
        CacheUtils.clearSpecifiedCacheAync(oldCacheFilePath, new CacheUtils.ClearCacheListener() {
            @Override
            public void onComplete(GPCException ex, boolean isSuccess) {
                RealNameVerificationResultBackup resultCache = new RealNameVerificationResultBackup();
                resultCache.setResult(verificationResult);
                // Only an MD5 hash of the access key is stored, with the current time in
                // milliseconds that fallbacks report as the backup time.
                resultCache.setAccessKeyMD5(new MD5().getMD5ofStr(proxy.getAccessKey()));
                resultCache.setBackupsTimeStamp(System.currentTimeMillis());
                String resultCacheStr = resultCache.toJson();
                CacheUtils.writeCacheAync(getCacheFilePath(proxy.getUserId(), proxy.getGameId()), resultCacheStr, new CacheUtils.WriteCacheListener() {
                    @Override
                    public void onComplete(GPCException ex, boolean isSuccess) {
                        // A failed write is only logged, not reported to any caller.
                        LogUtils.d(TAG, "writeCacheAync:" + isSuccess);
                    }
                });
            }
        });
    }
}
