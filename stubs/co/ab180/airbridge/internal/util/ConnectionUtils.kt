// Stand-in for the Airbridge SDK's connection helper: the opened URL connection as an HTTP one.
package co.ab180.airbridge.internal.util

import java.net.HttpURLConnection
import java.net.URLConnection

object ConnectionUtils {
    @JvmStatic
    fun toHttpConnection(connection: URLConnection): HttpURLConnection = connection as HttpURLConnection
}
