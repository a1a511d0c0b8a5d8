// Stand-in for the Airbridge SDK's standard event categories: the one the app tracks.
package co.ab180.airbridge.event

enum class StandardEventCategory {
    SIGN_OUT
}
