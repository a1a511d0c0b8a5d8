// Stand-in for the Airbridge SDK's event tracker. The attribution service cannot be reached, so
// the tracker keeps what it is given where a test can read it (KoinJavaComponent.get(
// EventTracker.class)): each tracked event with the user at that moment, the push token, and the
// users that were expired.
package co.ab180.airbridge.internal

import co.ab180.airbridge.event.Event
import co.ab180.airbridge.internal.network.model.EventOrigin
import co.ab180.airbridge.internal.network.model.EventType
import co.ab180.airbridge.internal.state.user.Bridge
import org.koin.java.KoinJavaComponent.inject
import java.util.concurrent.CopyOnWriteArrayList

interface EventTracker {
    fun startTracking()

    fun onEnabled()

    fun onDisabled()

    fun track(type: EventType, origin: EventOrigin, event: Event)

    fun registerPushToken(token: String)

    fun expireUser()

    fun clearUser()
}

class TrackedEvent(
    val type: EventType,
    val origin: EventOrigin,
    val event: Event,
    val user: Map<String, Any?>
)

class EventTrackerImpl : EventTracker {
    private val bridge: Bridge by inject(Bridge::class.java)

    val trackedEvents: MutableList<TrackedEvent> = CopyOnWriteArrayList()
    val expiredUsers: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    @Volatile
    var pushToken: String? = null
        private set

    @Volatile
    var isTracking = false
        private set

    override fun startTracking() {
        isTracking = true
    }

    override fun onEnabled() {}

    override fun onDisabled() {
        isTracking = false
    }

    override fun track(type: EventType, origin: EventOrigin, event: Event) {
        trackedEvents.add(TrackedEvent(type, origin, event, bridge.snapshot()))
    }

    override fun registerPushToken(token: String) {
        pushToken = token
    }

    override fun expireUser() {
        expiredUsers.add(bridge.snapshot())
        bridge.clear()
    }

    override fun clearUser() = bridge.clear()
}
