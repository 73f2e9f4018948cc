/*
 * Keeps detection records in memory as string-keyed maps, one per addDetection call, returned by
 * getDetections until restart.
 */
package com.lordabex.onboarding.events.onboarding.Tools

import java.util.Date

class DetectionsRegister {
    private var detectionList: MutableList<HashMap<String, Any>> = mutableListOf()

    fun addDetection(timestamp: Date, status: String, detail: String, meta: HashMap<String, Any>, quality: Float) {
        val detection = hashMapOf<String, Any>()

        detection["timestamp"] = timestamp
        detection["status"] = status
        detection["detail"] = detail
        detection["meta"] = meta
        detection["quality"] = quality

        detectionList.add(detection)
    }

    fun getDetections(): List<HashMap<String, Any>> {
        return detectionList
    }

    /**
     * The list is replaced rather than cleared, so a list returned earlier by getDetections keeps
     * its old records.
     */
    fun restart() {
        detectionList = mutableListOf()
    }
}
