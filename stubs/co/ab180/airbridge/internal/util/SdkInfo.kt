// Stand-in for the Airbridge SDK's version info; the version is the one its JavaScript interface
// reports.
package co.ab180.airbridge.internal.util

object SdkInfo {
    val sdkVersion: String = "M_A_v2.20.1"
}
