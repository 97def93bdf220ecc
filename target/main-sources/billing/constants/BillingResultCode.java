package billing.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Success is 1, not 0; every failure code is negative.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BillingResultCode {

    int OK = 1;
    int ERROR = -1;
    int NOT_SUPPORTED = -2;
    int UNAVAILABLE = -3;
    int DISCONNECTED = -4;
    int CANCELLED = -5;

}
