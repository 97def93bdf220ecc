/*
 * Holds a notify-subscription result state and message; only the SUCCESS state counts as success.
 */
package app.payment.subscription;

import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResultState;

public class SubscriptionResult {
    public GPCNotifySubscriptionResultState state;
    public String message;

    public boolean isSuccess() {
        return state == GPCNotifySubscriptionResultState.SUCCESS;
    }
}
