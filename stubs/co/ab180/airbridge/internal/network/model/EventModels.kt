// Stand-ins for the Airbridge SDK's event request kinds: where an event came from, its type, and
// the tracking-link request and click result.
package co.ab180.airbridge.internal.network.model

enum class EventOrigin {
    USER,
    WEB_SDK
}

enum class EventType {
    UNDEFINED
}

class TrackingLinkRequest

class TrackingLinkClickResult(val path: String?)
