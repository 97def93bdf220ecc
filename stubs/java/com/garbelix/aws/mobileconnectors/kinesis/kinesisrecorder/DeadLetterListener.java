package com.garbelix.aws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

/**
 * Stand-in for the relocated Kinesis recorder's listener of records the service refused for good.
 */
public interface DeadLetterListener {

    void onRecordsDropped(String kinesisStream, List<byte[]> data);
}
