/*
 * Holds the flow-log switch and vips list read from the "flow_log" object inside a profiling JSON
 * object; Profiling.parseFromJson builds one, and callers can test isOpen() to see whether the
 * switch is on.
 */
package com.garbelix.sdk.utils.modules.log.bean;

import com.garbelix.util.JsonParserUtils;
import com.garbelix.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowLog {

    public static final String TAG = "FlowLog";
    private List<String> vips;
    /**
     * Defaults to OPEN, so a missing "off" key leaves flow logging on.
     */
    private int off=Profiling.OPEN; //开关状态 0-开启 1-关闭

    public static FlowLog parseFromJson(JSONObject data) {
        FlowLog flowLog = new FlowLog();
        try {
            if (!data.isNull("flow_log")) {
                JSONObject flowLogObj = data.getJSONObject("flow_log");
                // Each key is checked on its own: if "vips" then fails to parse, the "off" already
                // set is kept, and vips stays null whenever the key is absent.
                if(!flowLogObj.isNull("off")) {
                    flowLog.setOff(flowLogObj.getInt("off"));
                }

                if (!flowLogObj.isNull("vips")) {
                    flowLog.setVips(JsonParserUtils.getStringListFromJson(flowLogObj, "vips"));
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return flowLog;
    }

    /**
     * 获取开关状态
     *
     */
    public int getOff() {
        return off;
    }

    /**
     * 获取 vips 列表
     */
    public List<String> getVips() {
        return vips;
    }

    /**
     * 判断是否是开启状态
     */
    public boolean isOpen() {
        // Any value other than CLOSE (1) counts as open, so an unexpected value such as 5 returns
        // true.
        return off == Profiling.CLOSE ? false : true;
    }

    /**
     * 设置状态
     */
    public void setOff(int off) {
        this.off = off;
    }

    /**
     * 设置 vips 列表
     */
    public void setVips(List<String> vips) {
        this.vips = vips;
    }

}
