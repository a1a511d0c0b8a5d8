// Stand-ins for the Airbridge SDK's data providers and stores: the app's package name, the install
// referrer (none on this device), the device aliases, and the tracking-link clicks and
// impressions, each kept in memory.
package co.ab180.airbridge.internal.data

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class AppInfoProvider(private val context: Context) {
    val packageName: String
        get() = context.packageName
}

class TrackingLinkRepository {
    fun fetchReferrer(): String? = null
}

interface DeviceIdProvider

class DeviceIdProviderImpl : DeviceIdProvider

interface DeviceInfoRepository {
    val deviceAlias: MutableMap<String, String>
}

class DeviceInfoRepositoryImpl : DeviceInfoRepository {
    override val deviceAlias: MutableMap<String, String> = ConcurrentHashMap()
}

interface ImpressionStore {
    val clicks: MutableList<String>
    val impressions: MutableList<String>
}

class ImpressionStoreImpl : ImpressionStore {
    override val clicks: MutableList<String> = CopyOnWriteArrayList()
    override val impressions: MutableList<String> = CopyOnWriteArrayList()
}
