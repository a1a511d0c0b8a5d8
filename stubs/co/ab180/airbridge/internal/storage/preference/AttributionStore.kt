// Stand-in for the Airbridge SDK's attribution preferences, kept in memory: whether this is the
// first session of the process (true once, on the first check), and the received attribution.
package co.ab180.airbridge.internal.storage.preference

class AttributionStore {
    private var firstSession = true

    @Volatile
    var attributionResult: Map<String, String>? = null
        private set

    @Volatile
    private var resultReceived = false

    @Synchronized
    fun isFirstSession(): Boolean = firstSession.also { firstSession = false }

    fun isAttributionResultReceived() = resultReceived

    fun saveAttributionResult(result: Map<String, String>) {
        attributionResult = result
    }

    fun setAttributionResultReceived(received: Boolean) {
        resultReceived = received
    }
}
