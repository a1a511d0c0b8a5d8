// Stand-ins for the Airbridge SDK's web payloads that its JavaScript interface reads: a user
// ({"userId","phone","email","stringAttributes":{},"objectAttributes":{}}) and an event
// ({"category","action","label","value","semanticAttributes":{},"customAttributes":{}}).
package co.ab180.airbridge.internal.hybrid.payload

import co.ab180.airbridge.event.Event
import org.json.JSONObject

private fun JSONObject.toMap(): Map<String, Any> =
    keys().asSequence().filter { !isNull(it) }.associateWith { get(it) }

class UserPayload(payload: String) {
    private val json = JSONObject(payload)

    fun hasUserId() = json.has("userId")

    fun getUserId(): String? = json.optString("userId", null)

    fun hasPhone() = json.has("phone")

    fun getPhone(): String? = json.optString("phone", null)

    fun hasEmail() = json.has("email")

    fun getEmail(): String? = json.optString("email", null)

    fun hasStringAttributes() = json.has("stringAttributes")

    fun getStringAttributes(): Map<String, String>? =
        json.optJSONObject("stringAttributes")?.toMap()?.mapValues { it.value.toString() }

    fun hasObjectAttributes() = json.has("objectAttributes")

    fun getObjectAttributes(): Map<String, Any>? = json.optJSONObject("objectAttributes")?.toMap()
}

class EventPayload(private val payload: String) {
    // Null when the payload is no JSON object or has no category.
    fun toEvent(): Event? {
        val json = runCatching { JSONObject(payload) }.getOrNull() ?: return null
        val category = json.optString("category", null) ?: return null
        return Event(
            category,
            json.optString("action", null),
            json.optString("label", null),
            if (json.isNull("value")) null else json.optDouble("value"),
            json.optJSONObject("semanticAttributes")?.toMap(),
            json.optJSONObject("customAttributes")?.toMap()
        )
    }
}
