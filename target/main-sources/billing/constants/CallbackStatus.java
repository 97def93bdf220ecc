package billing.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Success is 0 here, whereas BillingResultCode uses 1 for OK.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CallbackStatus {

    int ERROR = -1;
    int SUCCESS = 0;

}
