// Stand-in for the Airbridge SDK's device info: the device aliases, kept in the
// DeviceInfoRepository singleton.
package co.ab180.airbridge

import co.ab180.airbridge.internal.EventTracker
import co.ab180.airbridge.internal.data.DeviceIdProvider
import co.ab180.airbridge.internal.data.DeviceInfoRepository

interface AirbridgeDeviceInfo {
    fun setDeviceAlias(key: String, value: String)

    fun removeDeviceAlias(key: String)

    fun clearDeviceAlias()
}

class AirbridgeDeviceInfoImpl(
    private val context: android.content.Context,
    private val deviceIdProvider: DeviceIdProvider,
    private val repository: DeviceInfoRepository,
    private val eventTracker: EventTracker
) : AirbridgeDeviceInfo {
    override fun setDeviceAlias(key: String, value: String) {
        repository.deviceAlias[key] = value
    }

    override fun removeDeviceAlias(key: String) {
        repository.deviceAlias.remove(key)
    }

    override fun clearDeviceAlias() = repository.deviceAlias.clear()
}

// Handed out while the SDK is disabled: keeps nothing.
class AirbridgeDeviceInfoNullImpl : AirbridgeDeviceInfo {
    override fun setDeviceAlias(key: String, value: String) {}

    override fun removeDeviceAlias(key: String) {}

    override fun clearDeviceAlias() {}
}
