package com.garbelix.sdk.push;

import android.content.Context;

import app.push.device.internal.handler.BaseMessageHandler;

/**
 * The handler a game's messaging service hands its FCM messages to; the game supplies the
 * notification's icon and title.
 */
public abstract class GPCPushMessageHandler extends BaseMessageHandler {

    public GPCPushMessageHandler(Context context) {
        super(context);
    }
}
