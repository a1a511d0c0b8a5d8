/*
 * Turns incoming intents into deep link Uris and decides which links belong to Airbridge. Links on
 * the Airbridge host, the deeplink host or a custom domain are sent to the network service, and
 * the path in its response becomes the deep link; any other link is returned unchanged. Custom
 * domains come from the injected config plus an app string-array resource. Callback-based parsing
 * and click counting run as GlobalScope coroutines, on the main and IO dispatchers.
 */
package co.ab180.airbridge.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.AirbridgeCallback
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.R
import co.ab180.airbridge.internal.data.AppInfoProvider
import co.ab180.airbridge.internal.data.TrackingLinkRepository
import co.ab180.airbridge.internal.network.model.TrackingLinkRequest
import co.ab180.airbridge.internal.util.IntentUtils
import org.koin.java.KoinJavaComponent.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class Deeplinker {

    private val context: Context by inject(Context::class.java)
    private val config: AirbridgeConfig by inject(AirbridgeConfig::class.java)
    private val appInfoProvider: AppInfoProvider by inject(AppInfoProvider::class.java)
    private val trackingLinkRepository: TrackingLinkRepository by inject(TrackingLinkRepository::class.java)
    private val deeplinkService: NetworkService by inject(NetworkService::class.java)

    companion object {
        private const val SCHEME_HTTP = "http"
        private const val SCHEME_HTTPS = "https"
        private const val AIRBRIDGE_DOMAIN = "airbridge.io"
        private const val DEEPLINK_DOMAIN = "deeplink.page"
        private const val AIRBRIDGE_QUERY_KEY = "airbridge"
        private const val REFERRER_QUERY_KEY = "airbridge_referrer"
    }

    private fun isAirbridgeLink(link: String?): Boolean {
        return if (link.isNullOrEmpty()) {
            false
        } else isAirbridgeHost(link) || isDeeplinkHost(link)
    }

    /**
     * Processes the incoming [intent] and return an [Uri] if a deep link exists.
     */
    @Throws(Exception::class)
    suspend fun getActualDeeplink(intent: Intent): Uri? {
        if (IntentUtils.isDeeplinkHandled(intent)) {
            return null
        }

        // The intent is marked before the data check and the network call, so a later call with
        // the same intent returns null even if this call returned null or threw.
        IntentUtils.markDeeplinkHandled(intent)

        val intentString = intent.dataString ?: return null

        return if (!isAirbridgeLink(intentString)) {
            // If not the Airbridge link, just return intent.data.
            Uri.parse(intentString)
        } else {
            // The click is sent with a null referrer and true as the last flag; an empty path in
            // the response is treated as an error rather than a missing link.
            val result = deeplinkService.sendTrackingLinkClick(
                intentString,
                null,
                appInfoProvider.packageName,
                "server_to_server_click",
                true
            )

            if (result.path.isNullOrEmpty()) {
                throw Exception("'$intentString' link seems not having any path")
            } else {
                Uri.parse(result.path)
            }
        }
    }

    suspend fun resolveLinkUrl(request: TrackingLinkRequest): String {
        return deeplinkService.requestLinkUrl(request)
    }

    fun parse(intent: Intent, callback: AirbridgeCallback<Uri>): Job {
        // onSuccess runs only for a non-null link, and onComplete runs after it; an exception from
        // getActualDeeplink or from onSuccess goes to onFailure and skips onComplete.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                val deeplink = getActualDeeplink(intent)
                if (deeplink != null) {
                    callback.onSuccess(deeplink)
                }
                callback.onComplete()
            } catch (e: Throwable) {
                callback.onFailure(e)
            }
        }
    }

    /**
     * Unlike getActualDeeplink, this sends the stored referrer and false as the last flag, and it
     * swallows every error, so callers never see a failed click.
     */
    fun increaseTrackingLinkClickEvent(deeplink: String) = GlobalScope.launch(Dispatchers.IO) {
        try {
            deeplinkService.sendTrackingLinkClick(
                deeplink,
                trackingLinkRepository.fetchReferrer(),
                appInfoProvider.packageName,
                "server_to_server_click",
                false
            )
        } catch (e: Throwable) {
            // Failures of click tracking are ignored.
            null
        }
    }

    fun isAirbridgeHost(link: String?): Boolean {
        if (link.isNullOrEmpty()) {
            return false
        }
        Uri.parse(link).let { uri ->
            if (uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty()) {
                return false
            }

            if (uri.scheme != SCHEME_HTTP && uri.scheme != SCHEME_HTTPS) {
                return false
            }

            // The match is a suffix test on the host, so any subdomain of the Airbridge domain
            // passes; a link with a non-http scheme was already rejected above.
            return uri.host.toString().endsWith(AIRBRIDGE_DOMAIN)
        }
    }

    fun hasAirbridgeQuery(link: String?): Boolean {
        if (link.isNullOrEmpty()) {
            return false
        }
        // Airbridge and deeplink hosts always count; any other link counts only if it carries an
        // airbridge or airbridge_referrer query parameter, so a custom-scheme link with just
        // airbridge_referrer returns true.
        if (!isAirbridgeHost(link) && !isDeeplinkHost(link)) {
            val queryParameters = Uri.parse(link).queryParameterNames
            val isContainAirbridgeQuery = queryParameters.contains(AIRBRIDGE_QUERY_KEY)
            val isContainReferrerQuery = queryParameters.contains(REFERRER_QUERY_KEY)
            return isContainAirbridgeQuery || isContainReferrerQuery
        }
        return true
    }

    fun isDeeplinkHost(link: String?): Boolean {
        if (link.isNullOrEmpty()) {
            return false
        } else {
            Uri.parse(link).also { uri ->
                if (uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty()) {
                    return false
                }

                if (uri.scheme != SCHEME_HTTP && uri.scheme != SCHEME_HTTPS) {
                    return false
                }
                if (uri.host.toString().endsWith(DEEPLINK_DOMAIN)) {
                    return true
                }

                // A domain entry written with a scheme is compared by its parsed host, while a
                // bare host entry parses to no host and so only matches through the plain string
                // comparison.
                customDomains.forEach { domain ->
                    if (Uri.parse(domain).host == uri.host || uri.host == domain) {
                        return true
                    }
                }
            }
        }
        return false
    }

    // Domains from the config and from the app's resources, without duplicates.
    private val customDomains: List<String>
        get() = linkedSetOf<String>().apply {
            addAll(config.customDomains)
            addAll(
                context.resources.getStringArray(R.array.co_ab180_airbridge_custom_domains)
            )
        }.toList()
}
