// Stand-ins for the Airbridge SDK's device descriptions, used only by PayloadMapper: plain value
// holders.
package co.ab180.airbridge.internal.device

import co.ab180.airbridge.internal.network.model.NetworkType

class DeviceInfo(
    val screenInfo: ScreenInfo,
    val networkType: NetworkType,
    val model: String?,
    val manufacturer: String?,
    val osVersion: String?,
    val timezone: String?,
    val language: String?,
    val androidId: String?,
    val carrierName: String?,
    val carrierCountry: String?,
    val carrierCode: String?,
    val isRoaming: Boolean,
    val locationInfo: LocationInfo?
) {
    class ScreenInfo(val orientation: Int, val width: Int, val height: Int, val density: Float)

    class LocationInfo(val latitude: Double, val longitude: Double, val accuracy: Float, val timestamp: Long)
}

class DeviceIdProvider {
    class AppInfo(val packageName: String?, val versionName: String?, val versionCode: Long)

    class DeviceDetails(
        val model: String?,
        val manufacturer: String?,
        val brand: String?,
        val language: String?,
        val timezone: String?,
        val deviceName: String?,
        val osBuild: String?
    )

    class PlatformInfo(val carrierName: String?, val carrierCountry: String?, val carrierCode: String?)

    class StorageInfo(val totalBytes: Long, val freeBytes: Long, val usedBytes: Long, val path: String?)
}
