/*
 * Sends an upload to the server as a file post with signed form parameters and maps the HTTP
 * result back onto an UploadListener. The plain upload first asks the current session for a web
 * SSO token and posts only once it arrives, adding the token to the parameters. The shelf-time
 * upload posts at once, with a day count and no token. Both send the same version, format, game
 * id, optional timestamp in seconds and sign, and share FilePostHandler, which turns the response
 * body into success with its data string or into a failure.
 */
package storage.upload;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.storage.service.UploadListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class StorageServiceImpl implements StorageService {
    private static final String TAG = "StorageServiceAGImpl";

    /**
     * Obtained once at construction and shared by both upload methods.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    public static final String VIDEO_TYPE = "video";
    public static final String STANDARD_FORMAT = "standard";
    public static final String API_VERSION = "3";
    
    /**
     * The sign is the lowercase MD5 hex of g_id, then fileName, then a fixed suffix, so changing
     * either the game id or the destination name changes it.
     */
    public String generateSign(String g_id, String fileName) {
        return new MD5().getMD5ofStr(g_id +  fileName + "SIGN_SALT_PLACEHOLDER").toLowerCase(Locale.US);
    }
    
    @Override
    public void upload(final String filePath, final String desFileName, final String g_id, final long timestamp, final UploadListener listener) {
          GPCSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb("TAG_STORAGE", new GPCSession.GPCRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(GPCException exception, String token) {
                // An exception object is always handed back; isOccurred tells failure from
                // success, and the raw exception goes to the listener.
                if (exception.isOccurred()) {
                    LogUtils.e(TAG, "request web sso token error.errorcode."); 
                    exception.printReadableUniqueCode();
                    listener.onFailure(exception);
                    return;
                }
                
                // Stays empty; all values travel as ordinary form parameters.
                HashMap<String,String> fileParams = new HashMap<String, String>();
                HashMap<String,String> params = new HashMap<String, String>();
                params.put("v", API_VERSION);
                params.put("fo", STANDARD_FORMAT);
                params.put("g_id", g_id);
                if (timestamp > 0) {
                    // Converted from milliseconds to whole seconds: 123456 ms is sent as "123".
                    // The -1 from the upload overloads skips this.
                    params.put("timestamp", (timestamp / 1000) + "");
                }
                params.put("sign", generateSign(g_id,desFileName));  
                params.put("sso_token", token);
                
                serviceClient.postFile("/storage/game_storage/protracted/cdn/push", filePath, desFileName, VIDEO_TYPE, fileParams, params, new GPCDefaultRequestHeaders(), new FilePostHandler(listener));
            }
        });
    }

    @Override
    public void uploadWithTimeValidity(final String filePath, final String desFileName, final String g_id,final int days, final long timestamp, final UploadListener listener) {
        HashMap<String,String> fileParams = new HashMap<String, String>();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("v", API_VERSION);
        params.put("fo", STANDARD_FORMAT);
        params.put("g_id", g_id);
        params.put("day", days + "");
        if (timestamp > 0) {
            params.put("timestamp", (timestamp / 1000) + "");
        }
        params.put("sign", generateSign(g_id,desFileName));   //sign
        // Posts to a different endpoint from the plain upload, and carries the shelf days as
        // "day".
        serviceClient.postFile("/storage/game_storage/push", filePath, desFileName, VIDEO_TYPE, fileParams, params, new GPCDefaultRequestHeaders(), new FilePostHandler(listener));
    }
    
    
    /**
     * Adapts the client's HTTP callbacks to UploadListener and keeps its "onSuceess" spelling.
     */
    public static class FilePostHandler implements ILegacyServiceClient.FilePostListener {
        public final UploadListener listener;
        public FilePostHandler(final UploadListener listener) {
            this.listener = listener;
        }
        @Override
        public void onStart() {
            LogUtils.d(TAG,"onStart");
            this.listener.onStart();
        }
        @Override
        public void onProgress(final long currentByte, final long totalByte) {
            LogUtils.d(TAG,"upload file:" + currentByte + "/" + totalByte);
            this.listener.onProgress(currentByte, totalByte);
        }
        @Override
        public void onSuccess(final HTTPResponse response) {
           try{
               // A body that is not valid JSON raises JSONException, which is reported as code
               // "5001".
               GPCGeneralResponse genResp = GPCGeneralResponse.generator(response.getBody().getString());
                if (genResp.isSuccess()) {
                    LogUtils.d(TAG,"upload file success.");
                    this.listener.onSuceess(genResp.getData());
                } else {
                    LogUtils.d(TAG,"upload file failure.");
                    GPCException e = genResp.createException();
                    e.printReadableUniqueCode();
                    // A server-side failure in an otherwise delivered response becomes code
                    // "8000", carrying the server's own exception as its underlying cause.
                    this.listener.onFailure(GPCException.exception("8000").underlyingException(e));
                }
           }catch(final JSONException e){
               LogUtils.e(TAG,"",e);
               this.listener.onFailure(GPCException.exception("5001"));
           }
        }
        @Override
        public void onConnectionError(final GPCException exception) {
            LogUtils.e(TAG,"onConnectionError request failed.");
            exception.printReadableUniqueCode();
            // Connection and remote-service errors are forwarded unchanged, without a code of
            // their own.
            this.listener.onFailure(exception);
        }
        @Override
        public void onRemoteServiceFailure(final GPCException exception, final HTTPResponse response) {
            LogUtils.e(TAG,"onRemoteServiceFailure request failed.");
            exception.printReadableUniqueCode();
            this.listener.onFailure(exception);
        }
    }
}
