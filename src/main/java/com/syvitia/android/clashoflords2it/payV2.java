package com.syvitia.android.clashoflords2it;

import android.content.Context;

/**
 * Holds the application context that the payment side uses once a push message has arrived.
 */
public class payV2 {

    public static Context ColContext;
}
