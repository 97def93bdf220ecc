/*
 * Parses the "profiling" section of a metadata JSON string into a FlowLog and a RemoteApi config.
 * parseFromJson creates default children first and replaces them only when "profiling" exists, so
 * an object built through it never has a null child. Each child parser catches its own JSON
 * errors, which lets one section fail while the other keeps its parsed values.
 */
package com.garbelix.sdk.utils.modules.log.bean;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Profiling {

    public static final String TAG = "Profiling";
    private RemoteApi remoteApi;
    private FlowLog flowLog;


    /**
     * These are the values stored in the "off" fields of FlowLog and RemoteApi; both isOpen checks
     * compare only against CLOSE.
     */
    public static final int OPEN = 0; //开关状态 0-开启 1-关闭
    public static final int CLOSE = 1; //开关状态 0-开启 1-关闭

    public static Profiling parseFromJson(String  metaData) {
        Profiling pf = new Profiling();
        RemoteApi remoteApi = new RemoteApi();
        FlowLog flowLog = new FlowLog();
        // Null or empty metadata skips parsing, logs a warning and keeps both default children.
        if(!TextUtils.isEmpty(metaData)){
            try{
                JSONObject objData = new JSONObject(metaData);
                if(!objData.isNull("profiling")){
                    JSONObject profilingObj = objData.getJSONObject("profiling");
                    //解析 FlowLog 与 RemoteApi
                    flowLog = FlowLog.parseFromJson(profilingObj);
                    remoteApi = RemoteApi.parseFromJson(profilingObj);

                }
            }catch (JSONException jex){
                LogUtils.e(TAG, "", jex);
            }

        }else{
            LogUtils.w(TAG, "meata data is null.");
        }
        pf.setFlowLog(flowLog);
        pf.setRemoteApi(remoteApi);

        return pf;
    }

    /**
     * 获取 FlowLog 配置
     */
    public FlowLog getFlowLog() {
        return flowLog;
    }

    /**
     * 获取 RemoteApi 配置
     */
    public RemoteApi getRemoteApi() {
        return remoteApi;
    }

    /**
     * 设置 FlowLog 配置
     */
    public void setFlowLog(FlowLog flowLog) {
        this.flowLog = flowLog;
    }

    /**
     * 设置 RemoteApi 配置
     */
    public void setRemoteApi(RemoteApi remoteApi) {
        this.remoteApi = remoteApi;
    }
}
