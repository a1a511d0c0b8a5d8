// Stand-in for the Airbridge SDK's API client. The attribution and link service cannot be reached,
// so it answers as a service that knows no attribution and no tracking link: no attribution
// result, a click result without a deep-link path, and an IOException for a new link. The clicks
// it is sent and the call limits of the attribution fetches are kept.
package co.ab180.airbridge.internal.network

import co.ab180.airbridge.internal.NetworkService
import co.ab180.airbridge.internal.network.model.TrackingLinkClickResult
import co.ab180.airbridge.internal.network.model.TrackingLinkRequest
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

class AirbridgeApi(
    val name: String,
    val token: String,
    private val connectionFactory: ConnectionFactory
) : NetworkService {
    val clickedLinks: MutableList<String> = CopyOnWriteArrayList()

    val attributionCallLimits: MutableList<Int> = CopyOnWriteArrayList()

    override suspend fun fetchAttributionResult(maxCallCount: Int): Map<String, String>? {
        attributionCallLimits.add(maxCallCount)
        return null
    }

    override suspend fun sendTrackingLinkClick(
        trackingLink: String,
        referrer: String?,
        packageName: String,
        requestType: String,
        deeplink: Boolean
    ): TrackingLinkClickResult {
        clickedLinks.add(trackingLink)
        return TrackingLinkClickResult(null)
    }

    override suspend fun requestLinkUrl(request: TrackingLinkRequest): String =
        throw IOException("The tracking link service cannot be reached")
}
