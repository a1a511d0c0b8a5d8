// Stand-in for the Airbridge SDK's network service (attribution results, tracking-link clicks and
// links), implemented by AirbridgeApi, plus the attribution polling interval.
package co.ab180.airbridge.internal

import co.ab180.airbridge.internal.network.model.TrackingLinkClickResult
import co.ab180.airbridge.internal.network.model.TrackingLinkRequest

interface NetworkService {
    suspend fun fetchAttributionResult(maxCallCount: Int): Map<String, String>?

    suspend fun sendTrackingLinkClick(
        trackingLink: String,
        referrer: String?,
        packageName: String,
        requestType: String,
        deeplink: Boolean
    ): TrackingLinkClickResult

    suspend fun requestLinkUrl(request: TrackingLinkRequest): String
}

class PollingConfig(val interval: Int)
