/*
 * Buffers event packets on disk with a Kinesis recorder and pushes them to a configured stream.
 * The constructor builds the recorder from the stream config's name, region and credentials, and
 * puts its cache in the directory each subclass supplies. write saves a packet locally, flush
 * uploads all saved records, and purgeBuffer deletes them. Each of these three queues its recorder
 * call on the shared collection executor, so disk and network work leaves the caller's thread.
 */
package com.garbelix.sdk.eventcollection.internal

import com.garbelix.aws.AmazonClientException
import com.garbelix.aws.internal.StaticCredentialsProvider
import com.garbelix.aws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener
import com.garbelix.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.garbelix.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.garbelix.aws.regions.Regions
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.util.LogUtils

import java.io.File

abstract class AWSKinesisStream(config: StreamConfig) : IStreamService {

    companion object {
        const val TAG = "AWSKinesisStream"
    }

    private var streamName : String? = null
    private var kinesisRecorder : KinesisRecorder? = null

    /**
     * Any failure here leaves kinesisRecorder null, after which every operation silently becomes a
     * no-op through the safe calls.
     */
    init {
        try {
            streamName = config.streamName

            val provider = StaticCredentialsProvider(StreamCredentialsProvider(config))

            val kinesisRecorderConfig = KinesisRecorderConfig()
            kinesisRecorderConfig.withDeadLetterListener(object : DeadLetterListener {
                override fun onRecordsDropped(kinesisStream : String, data: List<ByteArray>) {

                }
            })

            // getCacheDir runs during this base constructor, before subclass properties are
            // initialized, so overrides must not depend on their own state.
            val cacheDir = File(getCacheDir())
            kinesisRecorder = KinesisRecorder(cacheDir, Regions.fromName(config.region), provider, kinesisRecorderConfig)
        } catch (ex: Exception) {
            LogUtils.e(TAG, "", ex)
        }
    }

    abstract fun getCacheDir() : String

    override fun flush() {

        LogUtils.d(TAG, "flush streamName: ${streamName}")

        // Errors are only logged on the worker, so callers get no signal whether the upload
        // succeeded.
        EventCollectionExcutor.instance().execute {

            LogUtils.d(TAG, "flush in Work Thread")

            try {
                kinesisRecorder?.submitAllRecords() // Submit all saved records to the Kinesis stream
            } catch (ex: AmazonClientException) {
                LogUtils.e(TAG, "", ex)
            } catch (ex: Exception) {
                LogUtils.e(TAG, "", ex)
            }
        }
    }

    override fun purgeBuffer() {

        LogUtils.d(TAG, "purgeBuffer")

        EventCollectionExcutor.instance().execute {

            LogUtils.d(TAG, "purgeBuffer in Work Thread")

            try {
                kinesisRecorder?.deleteAllRecords() // Delete all records
            } catch (ex: AmazonClientException) {
                LogUtils.e(TAG, "", ex)
            } catch (ex: Exception) {
                LogUtils.e(TAG, "", ex)
            }
        }
    }

    override fun write(packet: EventPacket) {

        LogUtils.d(TAG, "write")

        EventCollectionExcutor.instance().execute {

            LogUtils.d(TAG, "write in Work Thread")

            try {
                // The packet is stored in its string form and tagged with the configured stream
                // name.
                kinesisRecorder?.saveRecord(packet.stringify(), streamName) // Save record locally
            } catch (ex: AmazonClientException) {
                LogUtils.e(TAG, "", ex)
            } catch (ex: Exception) {
                LogUtils.e(TAG, "", ex)
            }
        }

    }
}
