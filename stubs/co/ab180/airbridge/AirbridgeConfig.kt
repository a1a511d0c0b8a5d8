// Stand-in for the Airbridge SDK's configuration and its builder (the SDK's own classes are not
// here). Only the settings the app and the SDK code read; the defaults let tracking run: SDK
// enabled, tracking started automatically, the event table kept.
package co.ab180.airbridge

import android.util.Log

class AirbridgeConfig private constructor(builder: Builder) {
    val name: String = builder.name
    val token: String = builder.token
    val logLevel: Int = Log.INFO
    val isSdkEnabled: Boolean = true
    val isAutoStartTrackingEnabled: Boolean = true
    val isResetEventBufferEnabled: Boolean = false
    val isFacebookDeferredAppLinkEnabled: Boolean = builder.facebookDeferredAppLinkEnabled
    val isUserInfoHashEnabled: Boolean = builder.userInfoHashEnabled
    val customDomains: Collection<String> = emptyList()
    val onAttributionResultReceiveListener: OnAttributionResultReceiveListener? = null

    class Builder(val name: String, val token: String) {
        internal var facebookDeferredAppLinkEnabled = false
        internal var userInfoHashEnabled = true

        fun setFacebookDeferredAppLinkEnabled(enabled: Boolean) = apply { facebookDeferredAppLinkEnabled = enabled }

        fun setUserInfoHashEnabled(enabled: Boolean) = apply { userInfoHashEnabled = enabled }

        fun build() = AirbridgeConfig(this)
    }
}

interface OnAttributionResultReceiveListener {
    fun onAttributionResultReceived(result: Map<String, String>)
}
