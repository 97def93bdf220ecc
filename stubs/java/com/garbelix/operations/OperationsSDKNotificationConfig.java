package com.garbelix.operations;

/**
 * Stand-in for the maker's Operations SDK: the icons of its notifications.
 */
public class OperationsSDKNotificationConfig {

    private int smallIcon;
    private int largeIcon;

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }
}
