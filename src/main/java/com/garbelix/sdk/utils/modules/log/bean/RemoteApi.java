/*
 * Holds the remote-API logging switch and a bit mask that chooses which HTTP status-code classes
 * isValidResponseCode reports as true; both values come from the "remote_api" object inside the
 * profiling JSON.
 */
package com.garbelix.sdk.utils.modules.log.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApi {
    public static final String TAG = "RemoteApi";


    //结果码错误类型定义
    private static final int CODE_100 = 0x01;
    private static final int CODE_200 = 0x02;
    private static final int CODE_300 = 0x04;
    private static final int CODE_400 = 0x08;
    private static final int CODE_500 = 0x10;


    private int off = Profiling.OPEN; //开关状态 0-开启 1-关闭
    /**
     * The default is 0x08 | 0x10 = 0x18, so only 4xx and 5xx codes match when no filter is sent.
     */
    private int filter = CODE_400 | CODE_500; //结果码错误类型过滤



    public static RemoteApi parseFromJson(JSONObject data) {
        RemoteApi remoteApi = new RemoteApi();
        try {
            if (!data.isNull("remote_api")) {
                JSONObject remoteApiJson = data.getJSONObject("remote_api");
                if(!remoteApiJson.isNull("off")){
                    remoteApi.setOff(remoteApiJson.getInt("off"));
                }

                if(!remoteApiJson.isNull("filter")){
                    remoteApi.setFilter(remoteApiJson.getInt("filter"));
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return remoteApi;
    }

    /**
     * 获取过滤返回的结果码错误类型
     */
    public int getFilter() {
        return filter;
    }

    /**
     * 获取开关状态
     */
    public int getOff() {
        return off;
    }

    /**
     * 判断是否是开启状态
     */
    public boolean isOpen() {
        return off == Profiling.CLOSE ? false : true;
    }

    /**
     * 判断返回的结果码是否是有效的
     */
    public boolean isValidResponseCode(int code) {
        // Each range tests its class bit against filter. With the default 0x18, 404 gives 0x18 &
        // 0x08 = 8, so true; 302 gives 0x18 & 0x04 = 0, so false.
        if (100 <= code && code < 200) {
            return (filter & CODE_100) != 0;
        }
        if (200 <= code && code < 300) {
            // Exactly 200 returns false whatever the mask, while other 2xx codes such as 204
            // follow the 0x02 bit.
            if (code != 200) {
                return (filter & CODE_200) != 0;
            }
            return false;
        }
        if (300 <= code && code < 400) {
            return (filter & CODE_300) != 0;
        }
        if (400 <= code && code < 500) {
            return (filter & CODE_400) != 0;
        }
        if (500 <= code && code < 600) {
            return (filter & CODE_500) != 0;
        }
        // Codes outside 100 to 599, including 0 and negatives, always return true.
        return true;
    }


    /**
     * 设置要过滤的结果码
     */
    public void setFilter(int filter) {
        this.filter = filter;
    }

    /**
     * 设置开关状态
     */
    public void setOff(int off) {
        this.off = off;
    }
}
