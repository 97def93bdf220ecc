package com.garbelix.sdk.push.bean;

/**
 * Push channels a device registers with; the name is sent as the device type.
 */
public enum PushType {
    FCM,
    ADM
}
