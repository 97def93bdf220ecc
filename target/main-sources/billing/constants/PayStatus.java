package billing.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Plain strings: the annotation is source-only, so nothing checks values at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PayStatus {

    String INAPP = "inapp";
    String SUBS = "subs";

}
