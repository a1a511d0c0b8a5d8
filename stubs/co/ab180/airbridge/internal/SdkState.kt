// Stand-in for the Airbridge SDK's state flags, one SdkState singleton per started SDK.
package co.ab180.airbridge.internal

import java.util.concurrent.atomic.AtomicBoolean

class SdkState {
    val enabled = AtomicBoolean(false)
    val resetEventBufferChecked = AtomicBoolean(false)
    val trackingStarted = Flag()
    val stopped = Flag()

    class Flag : AtomicBoolean(false) {
        fun reset() = set(false)
    }
}
