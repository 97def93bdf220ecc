package com.garbelix.sdk.eventcollection.internal.bean

class EventCollectionConfig {

    /**
     * Normal collects and uploads; Close drops every event.
     */
    enum class Mode {
        Normal,
        Close
    }
}
