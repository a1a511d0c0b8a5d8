// Stand-in for the Airbridge SDK's current user. Every AirbridgeUserImpl writes to and reads from
// the one Bridge singleton, so a later getCurrentUser() sees what earlier calls set. Aliases are
// the Bridge's string attributes, attributes its object attributes.
package co.ab180.airbridge

import co.ab180.airbridge.internal.state.user.Bridge

interface AirbridgeUser {
    var id: String?
    var email: String?
    var phone: String?
    val alias: Map<String, String>
    val attributes: Map<String, Any>

    fun setAlias(key: String, value: String?)

    fun setAttribute(key: String, value: Any?)
}

class AirbridgeUserImpl(private val bridge: Bridge) : AirbridgeUser {
    override var id: String?
        get() = bridge.userId
        set(value) { bridge.userId = value }
    override var email: String?
        get() = bridge.email
        set(value) { bridge.email = value }
    override var phone: String?
        get() = bridge.phone
        set(value) { bridge.phone = value }
    override val alias: Map<String, String>
        get() = bridge.stringAttributes.toMap()
    override val attributes: Map<String, Any>
        get() = bridge.objectAttributes.toMap()

    override fun setAlias(key: String, value: String?) = bridge.setStringAttribute(key, value)

    override fun setAttribute(key: String, value: Any?) = bridge.setObjectAttribute(key, value)
}

// Handed out while the SDK is disabled: keeps nothing.
class AirbridgeUserNullImpl : AirbridgeUser {
    override var id: String?
        get() = null
        set(value) {}
    override var email: String?
        get() = null
        set(value) {}
    override var phone: String?
        get() = null
        set(value) {}
    override val alias: Map<String, String>
        get() = emptyMap()
    override val attributes: Map<String, Any>
        get() = emptyMap()

    override fun setAlias(key: String, value: String?) {}

    override fun setAttribute(key: String, value: Any?) {}
}
