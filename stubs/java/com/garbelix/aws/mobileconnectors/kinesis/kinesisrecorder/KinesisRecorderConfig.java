package com.garbelix.aws.mobileconnectors.kinesis.kinesisrecorder;

/**
 * Stand-in for the relocated Kinesis recorder's configuration. The endpoint that records are
 * submitted to is the process-wide default, set from the SDK's settings.
 */
public class KinesisRecorderConfig {

    private static volatile String defaultEndpoint;

    private DeadLetterListener deadLetterListener;

    public static void setDefaultEndpoint(String endpoint) {
        defaultEndpoint = endpoint;
    }

    public String getEndpoint() {
        return defaultEndpoint;
    }

    public KinesisRecorderConfig withDeadLetterListener(DeadLetterListener listener) {
        this.deadLetterListener = listener;
        return this;
    }

    public DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }
}
