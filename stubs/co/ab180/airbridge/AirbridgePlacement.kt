// Stand-in for the Airbridge SDK's tracking-link placement (clicks and impressions of tracking
// links). The link service cannot be reached: each click and impression is kept in the
// ImpressionStore, and a click reports success.
package co.ab180.airbridge

import android.content.Context
import co.ab180.airbridge.internal.Deeplinker
import co.ab180.airbridge.internal.EventTracker
import co.ab180.airbridge.internal.data.DeviceInfoRepository
import co.ab180.airbridge.internal.data.ImpressionStore

class AirbridgePlacement(
    private val context: Context,
    private val config: AirbridgeConfig,
    private val deeplinker: Deeplinker,
    private val impressionStore: ImpressionStore,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val eventTracker: EventTracker
) {
    fun click(trackingLink: String, deferred: Boolean, callback: AirbridgeCallback<Boolean>?) {
        impressionStore.clicks.add(trackingLink)
        callback?.onSuccess(true)
        callback?.onComplete()
    }

    fun impression(trackingLink: String, deferred: Boolean) {
        impressionStore.impressions.add(trackingLink)
    }
}
