// Stand-in for the Airbridge SDK's intent helper: marks an intent whose deep link was handled with
// an extra, so the same intent is handled once.
package co.ab180.airbridge.internal.util

import android.content.Intent

object IntentUtils {
    private const val EXTRA_DEEPLINK_HANDLED = "co.ab180.airbridge.deeplink_handled"

    fun isDeeplinkHandled(intent: Intent): Boolean = intent.getBooleanExtra(EXTRA_DEEPLINK_HANDLED, false)

    fun markDeeplinkHandled(intent: Intent) {
        intent.putExtra(EXTRA_DEEPLINK_HANDLED, true)
    }
}
