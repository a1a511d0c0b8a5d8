/*
 * Fetches the attribution result from the injected network service on its own runner scope, saves
 * it in the attribution store and hands it to the listener set in the injected config. On a first
 * session it polls a bounded number of times; otherwise it fetches once, unless the store says a
 * result was already received. onReleased cancels the runner, which is how polling stops early.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.internal.coroutine.ScopeHolder
import co.ab180.airbridge.internal.ipc.Releasable
import co.ab180.airbridge.internal.storage.preference.AttributionStore
import org.koin.java.KoinJavaComponent.inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

// The Java ScopeHolder.launch takes the JVM form of a suspend block, which Kotlin cannot pass as a
// lambda; this hands the block over as that form.
@Suppress("UNCHECKED_CAST")
private fun ScopeHolder.launchSuspend(block: suspend CoroutineScope.() -> Unit): Job =
    launch(block as Function2<CoroutineScope, Continuation<Unit>, Any?>)

class Attribution(
    private val pollingConfig: PollingConfig = PollingConfig(60000)
) : Releasable {

    private val config: AirbridgeConfig by inject(AirbridgeConfig::class.java)
    private val attributionStore: AttributionStore by inject(AttributionStore::class.java)
    private val attributionService: NetworkService by inject(NetworkService::class.java)
    private val runner = ScopeHolder("attribution-runner")

    // The store's flags choose one branch: a first session polls up to five times, an earlier
    // received result ends the job at once, and any other case fetches once and handles any
    // non-null result, even an empty map.
    fun process(): Job = runner.launchSuspend launch@{
        when {
            attributionStore.isFirstSession() -> {
                pollAttributionData(5)
            }
            attributionStore.isAttributionResultReceived() -> {
                return@launch
            }
            else -> {
                fetchAttributionData()?.also(::handleAttributionResult)
            }
        }
    }

    override fun onRegistered() {}

    override fun onReleased() {
        runner.cancel()
    }

    suspend fun fetchAttributionData(maxCallCount: Int = 0) =
        attributionService.fetchAttributionResult(maxCallCount)

    private suspend fun pollAttributionData(maxCallCount: Int) = withContext(Dispatchers.IO) {
        var callCount = 0
        // Ends after maxCallCount fetches, after the first non-empty result, or once the coroutine
        // is cancelled, for example through onReleased.
        while (isActive && callCount < maxCallCount) {
            val startTime = System.currentTimeMillis()

            fetchAttributionData()?.also { attribution ->
                if (attribution.isNotEmpty()) {
                    handleAttributionResult(attribution)
                    return@withContext
                }
            }

            callCount += 1

            // Wait out the rest of the polling interval before the next attempt.
            val elapsed = System.currentTimeMillis() - startTime
            // Times are in milliseconds: with an interval of 60000, a fetch that took 1500 waits
            // 58500 more, while a fetch slower than the interval only yields for 1 before the next
            // try.
            if (isActive && elapsed < pollingConfig.interval) {
                delay(pollingConfig.interval - elapsed)
            } else {
                delay(1)
            }
        }
    }

    private fun handleAttributionResult(attribution: Map<String, String>) {
        attributionStore.saveAttributionResult(attribution)
        config.onAttributionResultReceiveListener?.onAttributionResultReceived(attribution)
        // The received flag is written last, so it is set only after the save and the listener
        // call have both returned.
        attributionStore.setAttributionResultReceived(true)
    }
}
