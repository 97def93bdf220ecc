/*
 * Builds a destination file name and a timestamp for a local file and hands the upload to a
 * storage service, relaying the service's callbacks to the caller's listener. prepare resolves the
 * name and timestamp into an upload descriptor, and perform later sends it down the plain path or
 * the shelf-time path depending on whether a validity is set. The upload overloads skip prepare
 * and pass a timestamp of -1. The shadow fields, set through their setters, override the
 * timestamp, file name and user id that the resolvers would otherwise compute, and they are read
 * on every call.
 */
package storage.upload;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.GPCCDNUploader;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTime;
import com.garbelix.sdk.storage.bean.GPCStorageUpload;
import com.garbelix.sdk.storage.error.GPCStorageErrorCode;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListener;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.storage.service.UploadListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ServerTimeModule;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;
import com.garbelix.util.RandomUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class CDNUploaderImpl implements GPCCDNUploader{
    private static final String TAG = "CDNUploaderImpl";
    /**
     * Fetched once from the factory when the object is built; being public, it can be replaced
     * before uploading.
     */
    public StorageService storageService = MiscFactory.getStorageService();

    /**
     * Only a positive value overrides resolution; 0 or a negative value lets resolveTimestamp
     * consult server time.
     */
    public long shadowTimestamp = 0;
    
    public String shadowFileName = "";

    public String shadowUserId = "";    
    
    /**
     * Priority is shadow value, then synchronized server time, then the device clock; any
     * exception from the server time module is logged and the device clock is used instead, so the
     * result is never left unresolved.
     */
    public long resolveTimestamp(){
        if(shadowTimestamp > 0){
            
            LogUtils.d(TAG,"shawdowTimestamp:"+shadowTimestamp);
            return shadowTimestamp;
        }
        try{
            if(ServerTimeModule.sharedInstance().isSynchronizedServerTime()){
                long timestamp =  ServerTimeModule.sharedInstance().getSeverTimestamp();
                LogUtils.d(TAG,"severTimestamp:"+timestamp);
                return timestamp;
            }
            else{
                LogUtils.d(TAG,"without Async Server Time");
            }
        }catch(Exception e){
            LogUtils.e(TAG,"",e);
        }
        return System.currentTimeMillis();
    }
    
    /**
     * The listener must be non-null, since every outcome including both early rejections is
     * reported through it.
     */
    public void uploadFile(final String filepath, final String desFileName, final String g_id, final long timestamp, final GPCCDNUploaderListener listener){
        
        LogUtils.i(TAG, "upload:" + filepath);
        LogUtils.i(TAG, "timestamp:" + timestamp);

        // A null name is what buildDesFileName returns for a missing path or a directory, so this
        // catches bad input paths.
        if(desFileName == null){
            listener.onFailure(GPCException.exception("400206"));
            return;
        }

        // Checked here because the shown StorageServiceImpl.upload requests an SSO token from the
        // current session without checking it.
        if(GPCSessionManager.sharedInstance().currentSession() == null){
            LogUtils.e(TAG, "session is null!");
            listener.onFailure(GPCException.exception("400207"));
            return;
        }
        
        storageService.upload(filepath, desFileName, g_id, timestamp, new UploadListener() {
            @Override
            public void onStart() {
                LogUtils.i(TAG, "onStart");
                listener.onStart();
            }
            
            @Override
            public void onSuceess(String downloadURL) {
                LogUtils.i(TAG, "mark_not_AccessKey onSuceess:" + downloadURL);
                listener.onSuccess(downloadURL);
            }
            
            @Override
            public void onProgress(long currentByte, long totalByte) {
                listener.onProgress(currentByte, totalByte);
            }
            
            @Override
            public void onFailure(GPCException exception) {
                LogUtils.i(TAG, "onFailure");
                // The service's exception goes through STORAGE_UPLOAD_EX.generate rather than
                // being forwarded as-is.
                listener.onFailure(GPCStorageErrorCode.STORAGE_UPLOAD_EX.generate(exception));
            }
        });
    }

    /**
     * The timestamp and name come from the descriptor, so they are the values fixed when prepare
     * ran, not at perform time.
     */
    @Override
    public void perform(GPCStorageUpload param,
            GPCCDNUploaderListener listener) {
        LogUtils.i(TAG, "perform");
        if (param.getShelfTime() == null) {
            uploadFile(param.getFilePath(), param.getUniqueName(), param.getGameId(), param.getTimestamp(), listener);
        }
        else{
            uploadFileWithValidity(param.getFilePath(), param.getUniqueName(), param.getShelfTime(), param.getGameId(), param.getTimestamp(), listener);
        }
    }

    @Override
    public GPCStorageUpload prepare(String path) {
        LogUtils.i(TAG, "prepare:" + path);
        // A null validity makes perform choose the plain upload path.
        return prepare(path, null);
    }

    @Override
    public void upload(String filePath, GPCCDNUploaderListener listener) {
        String uniqueName = buildDesFileName(filePath, resolveUserId());
        String g_id = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // Passing -1 means no timestamp parameter is sent, since the service adds it only for
        // positive values.
        uploadFile(filePath, uniqueName, g_id, -1, listener);
    }

    @Override
    public GPCStorageUpload prepare(String filePath, GPCStorageShelfTime validity) {
        LogUtils.i(TAG, "prepare:" + filePath);
        if(validity != null){
            LogUtils.i(TAG, "days:" + validity.getDays());
        }
        else{
            LogUtils.i(TAG, "validity days: null.");
        }
        // Resolved now, so a descriptor performed later still carries the time of preparation.
        long timestamp = resolveTimestamp();
        String uniqueName = buildDesFileName(filePath, resolveUserId());
        String g_id = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        return new GPCStorageUpload(filePath, uniqueName, g_id, timestamp, validity);
    }
    
    @Override
    public void upload(String filePath, GPCStorageShelfTime validity, final GPCCDNUploaderListener listener){
        String uniqueName = buildDesFileName(filePath, resolveUserId());
        String g_id = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        long timestamp = -1L;
        uploadFileWithValidity(filePath, uniqueName, validity, g_id, timestamp, listener);
    }
    
    /**
     * Only the name is checked, not the session. validity must be non-null, because its days are
     * read for logging before any check.
     */
    public void uploadFileWithValidity(final String filepath, final String desFileName, final GPCStorageShelfTime validity,
                                       final String g_id, final long timestamp, final GPCCDNUploaderListener listener){
        
        LogUtils.i(TAG, "upload:" + filepath);
        LogUtils.i(TAG, "validity:" + validity.getDays());
        
        LogUtils.i(TAG, "timestamp:" + timestamp);

        if(desFileName == null){
            listener.onFailure(GPCException.exception("400106"));
            return;
        }
        storageService.uploadWithTimeValidity(filepath, desFileName, g_id, validity.getDays(), timestamp, new UploadListener() {
            @Override
            public void onStart() {
                LogUtils.i(TAG, "onStart");
                listener.onStart();
            }
            
            @Override
            public void onSuceess(String downloadURL) {
                LogUtils.i(TAG, "mark_not_AccessKey onSuceess:" + downloadURL);
                listener.onSuccess(downloadURL);
            }
            
            @Override
            public void onProgress(long currentByte, long totalByte) {
                listener.onProgress(currentByte, totalByte);
            }
            
            @Override
            public void onFailure(GPCException exception) {
                LogUtils.i(TAG, "onFailure");
                // Wrapped with the shelf-time error code, so callers can tell which path failed.
                listener.onFailure(GPCStorageErrorCode.STORAGE_UPLOAD_SHELF_TIME_EX.generate(exception));
            }
        });
    }
    
    /**
     * 设置上传文件userId。
     * @param userId
     */
    public void setShadowUserId(String userId){
        // A non-empty value replaces the session user id in every later name; null or empty
        // restores the session lookup.
        this.shadowUserId = userId;
    }
    
    /**
     * Falls back to an empty string when there is no session, which buildDesFileName treats as
     * having no id.
     */
    public String resolveUserId(){
        if(!TextUtils.isEmpty(shadowUserId)){
            return shadowUserId;
        }
        return GPCSessionManager.sharedInstance().currentSession() != null ? GPCSessionManager.sharedInstance().currentSession().getUserId() : "";
    }
    
    /**
     * A non-empty shadow name is returned without touching the file at all. Otherwise the name is
     * part1 (10 chars from a hash), part2 (current millisecond), part3 (id in hex, padded), then
     * the original extension, lowercased.
     */
    public String buildDesFileName(String filepath, String userId) {
        if(!TextUtils.isEmpty(shadowFileName)){
            LogUtils.d(TAG,"shawdowFileName:"+shadowFileName);
            return shadowFileName;
        }
        File file = new File(filepath);
        if(!file.exists()){
            LogUtils.e(TAG, "Upload error:"+filepath+" do not exist!");
            return null;
        }
        if(!file.isFile()) {
            LogUtils.e(TAG, "Upload error:"+filepath+" is dir!");
            return null;
        }
        boolean isUseId = true;
        if(TextUtils.isEmpty(userId)){
            isUseId = false;
            LogUtils.e(TAG, "userId is null!");
            userId = "";
        }
        String srcfileName = file.getName();
        String part1,part2,part3;
        MD5 md5 = new MD5();
        // The random suffix makes repeated names for the same user differ.
        String part1_src = md5.getMD5ofStr(userId +RandomUtils.getRandomStringIncludeNumber(10));
        if(part1_src.length() >= 10){
            // Takes a centred 10-char slice: for a 32-char MD5 hex string, startIndex = (32-10)/2
            // = 11, giving chars 11 to 20.
            int startIndex = (part1_src.length() - 10)/2;
            part1 = part1_src.substring(startIndex, startIndex+10);
        }
        else{
            //最前面是MD5Str
            int diffNum = 10 - part1_src.length();
            part1 = part1_src + RandomUtils.getRandomStringIncludeLowCaseAndNumber(diffNum);
        }
        LogUtils.d(TAG, "part1:"+part1);
        
        // The millisecond field is 0 to 999 and is not padded, so this part is 1 to 3 digits long.
        part2 = "" + Calendar.getInstance().get(Calendar.MILLISECOND);
        LogUtils.d(TAG, "part2:"+part2);
        
        if(isUseId){
            // userId must parse as a decimal int, or parseInt throws NumberFormatException; for
            // example "255" becomes "ff", then "00000000ff".
            part3 = Integer.toHexString(Integer.parseInt(userId));
        }
        else{
            part3 = "xx" + RandomUtils.getRandomStringIncludeNumber(8);
        }
        // Pads on the left only up to 10 chars; longer values are kept whole.
        while(part3.length() < 10){
            part3 = "0" + part3;
        }
        
        LogUtils.d(TAG, "part3:"+part3);
        // lastIndexOf keeps only the final extension, so "clip.tar.gz" yields ".gz".
        int dotIndex = srcfileName.lastIndexOf(".");
        String desFileName = null;
        if(-1 == dotIndex){
            LogUtils.w(TAG, "Upload warning: Missing suffix for filename");
            desFileName = String.format(Locale.US, "%s%s%s", part1, part2, part3);
        }
        else{
            desFileName = String.format(Locale.US, "%s%s%s%s", part1, part2, part3, srcfileName.substring(dotIndex));
        }
        // Also lowercases the extension, so ".MP4" becomes ".mp4".
        desFileName = desFileName.toLowerCase(Locale.US);
        LogUtils.d(TAG, "desFileName:"+desFileName);
        return desFileName;
    }
    
    /**
     * 设置时间戳。
     * @param timestamp
     */
    public void setShadowTimestamp(long timestamp){
        // Any positive value makes every later prepare use it instead of server time; setting 0
        // restores normal resolution.
        this.shadowTimestamp = timestamp;
    }
    /**
     * 设置上传文件名称。
     * @param shadowFileName
     */
    public void setShadowFileName(String shadowFileName){
        // While non-empty, every upload uses this same destination name; null or empty brings back
        // generated names.
        this.shadowFileName = shadowFileName;
    }
}
