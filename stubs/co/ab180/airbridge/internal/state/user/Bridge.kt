// Stand-in for the Airbridge SDK's user state: id, phone, email, string attributes (the aliases)
// and object attributes (the attributes). One Bridge singleton holds the user for the whole SDK.
package co.ab180.airbridge.internal.state.user

import java.util.concurrent.ConcurrentHashMap

class Bridge {
    @Volatile
    var userId: String? = null

    @Volatile
    var phone: String? = null

    @Volatile
    var email: String? = null

    val stringAttributes: MutableMap<String, String> = ConcurrentHashMap()
    val objectAttributes: MutableMap<String, Any> = ConcurrentHashMap()

    // A null value removes the key.
    fun setStringAttribute(key: String, value: String?) {
        if (value == null) stringAttributes.remove(key) else stringAttributes[key] = value
    }

    fun setObjectAttribute(key: String, value: Any?) {
        if (value == null) objectAttributes.remove(key) else objectAttributes[key] = value
    }

    fun clearStringAttributes() = stringAttributes.clear()

    fun clearObjectAttributes() = objectAttributes.clear()

    fun clear() {
        userId = null
        phone = null
        email = null
        clearStringAttributes()
        clearObjectAttributes()
    }

    fun snapshot(): Map<String, Any?> = mapOf(
        "id" to userId,
        "phone" to phone,
        "email" to email,
        "alias" to stringAttributes.toMap(),
        "attributes" to objectAttributes.toMap()
    )
}
