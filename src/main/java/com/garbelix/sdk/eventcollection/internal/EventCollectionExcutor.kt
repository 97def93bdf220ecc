package com.garbelix.sdk.eventcollection.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One worker thread for all event collection work, in the order it is queued: a write queued
 * before a flush is recorded before the flush submits.
 */
class EventCollectionExcutor private constructor() {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "EventCollection").apply { isDaemon = true }
    }

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private val INSTANCE = EventCollectionExcutor()

        @JvmStatic
        fun instance(): EventCollectionExcutor = INSTANCE
    }
}
