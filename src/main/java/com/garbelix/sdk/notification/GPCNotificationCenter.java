/*
 * Delivers named notifications to observers registered in the same process. Callers register an
 * Observer under a notification name, and postNotification looks that name up and calls each of
 * its observers with the GPCNotification. All state is one map from name to observer list, which
 * getObservers hands out as the live map and which setObservers replaces without copying. The
 * fixed names are gathered in the nested Notification class. Of the module lifecycle callbacks
 * only onDestroy acts, and it drops every registration.
 */
package com.garbelix.sdk.notification;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** 本类定义了通知中心功能 */
public class GPCNotificationCenter
	implements com.garbelix.sdk.utils.modules.Module {

    private static final String TAG = "GPCNotificationCenter";
    /**
     * Keeps each name's observers in registration order. A key stays present with an empty list
     * after its last observer is removed; only clearObservers, onDestroy or setObservers drop
     * keys.
     */
    private HashMap<String, ArrayList<Observer>> observers = new HashMap<>();

    /**
     * 观察者模式
     */
    public interface Observer {
        void onNotification(GPCNotification notification);
    }

    /** 
     * 系统消息是指应用模块内的有关系统消息  分配有固定的消息名称
     * 
     * */
    public static class Notification {
        //请注意：消息名称必须要唯一

        /**
         * 会话过期消息
         */
        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";

        public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";
        // 主配置获取完成
        public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";

        public static final String PRIMARY_APP_CONFIG_LOAD_FAILED_NOTIFICATION_NAME = "primary_app_config_load_failed_notification";
        // 每次获取应用配置完成后发送此消息
        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
        // 用户刷新消息
        public static final String NEW_USER_LOGIN = "new_user_login";
        // 任务开始
        public static final String LEGACY_TASK_PROCESS = "legacy_task_process";
        // 任务结束
        public static final String LEGACY_TASK_FINISH = "legacy_task_finish";
        // 游戏ID改变
        public static final String GAME_ID_CHANGED = "game_id_changed";
        // Google-FCM TOKEN刷新消息
        public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";
        // 上传VIP日志
        public static final String UPLOAD_VIP_LOG = "upload_vip_log";
        public static final String MAIN_ACTIVITY_SETTED = "main_activity_setted";
        public static final String FIRST_LOGIN = "FIRST_LOGIN";
        public static final String FIRST_START_UP = "FIRST_START_UP";

        public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";

        public static final String TIME_SYNC = "time_sync";

    }

    public HashMap<String, ArrayList<Observer>> getObservers() {
        return observers;
    }

    public void setObservers(HashMap<String, ArrayList<Observer>> observers) {
        this.observers = observers;
    }

    /**
     * Removes the key itself, not just its observers, so later posts of that name take the
     * unknown-name branch in postNotification.
     */
    public void clearObservers(String notificationName) {

        if (observers.containsKey(notificationName)) {

            observers.remove(notificationName);

        }
    }

    /**
     * 添加通知消息观察者
     * @param notificationName 通知名称
     * @param observer 观察者
     */
    public void addObserver(String notificationName, Observer observer) {

        // The observer is dereferenced for logging first, so a null observer throws
        // NullPointerException here.
        LogUtils.d(TAG, observer.toString() + " addObserver:" + notificationName);

        if (!this.observers.containsKey(notificationName)) {

            observers.put(notificationName, new ArrayList<Observer>());

        }

        // A duplicate registration is ignored because contains uses equals, so an observer added
        // twice under one name is still called once per post.
        if (!this.observers.get(notificationName).contains(observer)) {

            this.observers.get(notificationName).add(observer);

        }

    }

    /**
     * 移除数据观察者
     * @param notificationName 通知名称
     * @param observer 观察者
     */
    public void removeObserver(String notificationName, Observer observer) {

        // Removing under a name that was never registered returns quietly. For a known name the
        // list is kept even when it becomes empty.
        if (!this.observers.containsKey(notificationName)) {

            return;

        }
        LogUtils.i(TAG,observer.toString() + " removeObserver:" +notificationName);

        if (this.observers.get(notificationName).contains(observer)) {

            this.observers.get(notificationName).remove(observer);

        }

    }

    /**
     * 通知中心分发通知
     * @param notification 待分发的通知实体
     */
    public void postNotification(GPCNotification notification) {

        // One try wraps the whole delivery loop. An exception from an observer, or from a null
        // notification, is logged below, and observers after the throwing one are not called for
        // that post.
        try {
            String notificationName = notification.getName();
            LogUtils.d(TAG, "postNotification:" +notificationName);

            if (observers.containsKey(notificationName)) {
                ArrayList<Observer> list = observers.get(notification.getName());

                // Reachable only when a null list was stored for the name, for example through
                // setObservers.
                if (list == null) {
                    LogUtils.w(TAG, "observers list:" +notificationName +" is null.");
                    return;
                }

                // Iterates a copy, so an observer can add or remove observers, itself included,
                // during its callback without a ConcurrentModificationException. Such changes
                // apply from the next post.
                for (Observer observer : new ArrayList<>(list)) {

                    LogUtils.d(TAG, "notify " + observer.toString() + " :" +notificationName);

                    observer.onNotification(notification);

                }

            } else {
                LogUtils.e(TAG, "Unknow notification name:" +notificationName);
            }
        } catch (Exception error) {
            LogUtils.e(TAG, "postNotification Exception!", error);
        }

    }


    @Override
    public void onPreInit(Context context, GPCConfiguration gpcConfiguration) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDestroy() {
        // Clearing before replacing also empties any map obtained from getObservers or passed to
        // setObservers, since they are this same instance.
        observers.clear();
        observers = new HashMap<>();
    }

    @Override
    public void onUserIdChange(String oldUserId, String currentUserId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String currentGameId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String currentSessionId) {

    }
}
