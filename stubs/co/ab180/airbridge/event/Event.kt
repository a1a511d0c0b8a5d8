// Stand-in for the Airbridge SDK's event: a category with optional action, label, value and
// semantic and custom attributes.
package co.ab180.airbridge.event

class Event @JvmOverloads constructor(
    var category: String,
    var action: String? = null,
    var label: String? = null,
    var value: Number? = null,
    var semanticAttributes: Map<String, Any>? = null,
    var customAttributes: Map<String, Any>? = null
) {
    constructor(
        standardCategory: StandardEventCategory,
        action: String?,
        label: String?,
        value: Number?,
        semanticAttributes: Map<String, Any>?,
        customAttributes: Map<String, Any>?
    ) : this(standardCategory.name, action, label, value, semanticAttributes, customAttributes)
}
