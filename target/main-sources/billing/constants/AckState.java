package billing.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Unknown is -1, kept apart from pending at 0.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AckState {

    int ACK_UNKNOWN = -1;
    int ACK_PENDING = 0;

}
