// Stand-ins for the Airbridge SDK's request payload models, used only by PayloadMapper: plain
// value holders.
package co.ab180.airbridge.internal.network.model

enum class NetworkType {
    MOBILE,
    WIFI,
    OTHER
}

data class AppPayload(val packageName: String?, val versionName: String?, val versionCode: Long)

data class ConnectionPayload(
    val carrierName: String?,
    val carrierCountry: String?,
    val carrierCode: String?,
    val isMobile: Boolean,
    val isWifi: Boolean,
    val isRoaming: Boolean
)

data class DevicePayload(
    val model: String?,
    val manufacturer: String?,
    val brand: String?,
    val language: String?,
    val timezone: String?,
    val deviceName: String?,
    val osBuild: String?
)

data class EventData(
    val category: String,
    val action: String?,
    val label: String?,
    val value: Number?,
    val semanticAttributes: Map<String, Any>?,
    val customAttributes: Map<String, Any>?
)

data class LocationPayload(val latitude: Double, val longitude: Double, val accuracy: Float, val timestamp: Long)

data class NetworkPayload(val carrierName: String?, val carrierCountry: String?, val carrierCode: String?)

data class RequestPayload(
    val appToken: String?,
    val advertisingId: String?,
    val referrerUrl: String?,
    val adTrackingEnabled: Boolean?,
    val pushToken: String?,
    val notificationEnabled: Boolean?,
    val deviceModel: String?,
    val deviceManufacturer: String?,
    val sdkVersion: String?,
    val osVersion: String?,
    val osName: String?,
    val timezone: String?,
    val language: String?,
    val androidId: String?,
    val orientation: String?,
    val screen: ScreenPayload?,
    val connection: ConnectionPayload?,
    val location: LocationPayload?,
    val customMetadata: Map<String, String>?
)

data class ScreenPayload(val width: Int, val height: Int, val density: Float)

data class SessionPayload(
    val userId: String?,
    val phone: String?,
    val email: String?,
    val stringAttributes: Map<String, String>?,
    val objectAttributes: Map<String, Any>?,
    val hashed: Boolean
)

data class StoragePayload(val totalBytes: Long, val freeBytes: Long, val usedBytes: Long, val path: String?)
