// Stand-in for the Airbridge SDK's app-lifecycle observer (foreground and background sessions).
// No session is reported to the unreachable service; it keeps whether it is enabled.
package co.ab180.airbridge.internal

import android.app.Application

class LifecycleObserver(enabled: Boolean) {
    @Volatile
    var isEnabled = enabled
        private set

    fun setEnabled(app: Application, enabled: Boolean) {
        isEnabled = enabled
    }

    fun updateEnabled(app: Application, enabled: Boolean) {
        isEnabled = enabled
    }
}
