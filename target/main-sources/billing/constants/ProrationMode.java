package billing.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Negative values mean no mode chosen; real modes run 1 to 5.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ProrationMode {
    int UNKNOWN_PRORATION_MODE = -1;
    int NONE = -2;

    int IMMEDIATE_WITH_TIME_PRORATION = 1;

    int IMMEDIATE_AND_CHARGE_PRORATED_PRICE = 2;

    int IMMEDIATE_WITHOUT_PRORATION = 3;

    int DEFERRED = 4;

    int IMMEDIATE_AND_CHARGE_FULL_PRICE = 5;

}
