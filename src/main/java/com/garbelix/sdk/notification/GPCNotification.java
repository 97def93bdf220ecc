package com.garbelix.sdk.notification;

/** 本类定义了消息体 */
public class GPCNotification {
    private String name;

    private Object object;

    private Object userInfo;

    /**
     * 通知的构造方法
     * @param notificationName 通知名称
     */
    public GPCNotification(String notificationName) {
        this(notificationName, null, null);
    }


    /**
     * 通知的构造方法
     * @param notificationName 通知名称
     * @param object 通知附带对象信息
     */
    public GPCNotification(String notificationName, Object object) {
        this(notificationName, object, null);
    }

    /**
     * 通知的构造方法
     * @param notificationName 通知名称
     * @param object 通知附带对象信息
     * @param userInfo 通知附带用户信息
     */
    public GPCNotification(String notificationName, Object object, Object userInfo) {
        // Object and user info are stored as given. The one- and two-argument constructors leave
        // the missing values null, so both getters may return null.
        this.name = notificationName;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    public Object getUserInfo() {
        return userInfo;
    }

}
