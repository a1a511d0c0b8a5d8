// Stand-in for the Airbridge SDK's hashing of user info: the SHA-256 of the value, in hex.
package co.ab180.airbridge.internal.util

import java.security.MessageDigest

object Hashing {
    @JvmStatic
    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}
