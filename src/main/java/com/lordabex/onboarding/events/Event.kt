/*
 * Describes the events handed to publishers. During construction, each instance stamps itself with
 * a random id, a name taken from its runtime class, a GMT timestamp and version 1. Subclasses
 * declare their own properties. toMap gathers those by reflection into attributes, nested under
 * data next to fixed metadata, and toJson serializes that map.
 */
package com.lordabex.onboarding.events

import com.lordabex.onboarding.utils.DeviceInfo
import com.lordabex.onboarding.utils.snakeCased
import java.util.Date
import java.util.HashMap
import kotlin.reflect.full.memberProperties
import org.json.JSONObject

open class Event {

    var eventId: String? = null
    var eventName: String? = null
    var eventOcurredOn: String? = null
    var eventVersion: Int? = null
    var properties: Map<String, Any>? = null

    /**
     * Runs in the base constructor, so these fields are set before any subclass initializer runs;
     * the !! reads in toMap rely on this.
     */
    init {
        setEventId()
        setName()
        setOcurredOn()
        setVersion()
    }

    fun setEventId() {
        eventId = EventId.generate().value
    }

    fun setName() {
        // Uses the runtime class, so a subclass named Foo gives sdkFoo before snakeCased(".") is
        // applied.
        val className = this::class.java.simpleName
        eventName = "sdk${className}".snakeCased(".")
    }

    fun setOcurredOn() {
        eventOcurredOn = Date().toFormattedUTCString()
    }

    fun setVersion() {
        eventVersion = 1
    }

    // Collects the non-null properties declared by subclasses as snake_cased attributes
    fun setProperties() {
        val keyValuePairs: MutableMap<String, Any> = HashMap()

        // Excluding every name Event itself declares, meta included, leaves only subclass
        // properties. Null values are skipped, and names that snakeCased maps to the same key
        // overwrite each other.
        val excludeProperties = Event::class.memberProperties.map { it.name }
        val validProperties = this::class.memberProperties.filter { !excludeProperties.contains(it.name) }

        for (property in validProperties) {
            val value = property.getter.call(this) ?: continue
            keyValuePairs[property.name.snakeCased()] = value
        }

        this.properties = keyValuePairs
    }

    val meta: Map<String, String>
        get() = hashMapOf(
            "platform_name" to DeviceInfo.model,
            "system_version" to DeviceInfo.platformVersion,
            "sdk_version" to "v1.6.0"
        )

    /**
     * Produces {data: {id, type, version, occurred_on, meta, attributes}} and recomputes
     * properties on each call. attributes is left out when no subclass property is non-null.
     */
    fun toMap(): Map<String, Any> {
        setProperties()
        val eventMap: MutableMap<String, Any> = mutableMapOf()

        val attributes: MutableMap<String, Any> = mutableMapOf()
        this.properties?.entries?.forEach {
            attributes[it.key] = it.value
        }

        val meta = this.meta

        val data: MutableMap<String, Any> = mutableMapOf()
        data["id"] = this.eventId!!
        data["type"] = this.eventName!!
        data["version"] = this.eventVersion!!
        data["occurred_on"] = this.eventOcurredOn!!
        data["meta"] = meta

        if (attributes.isNotEmpty()) {
            data["attributes"] = attributes
        }

        eventMap["data"] = data

        return eventMap
    }

    fun toJson(): String {
        val map = this.toMap()
        return JSONObject(map).toString()
    }
}
