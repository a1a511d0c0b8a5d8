/*
 * Public entry point for the SDK, a singleton whose services live in a Koin container. init starts
 * the container with the Application, the config and a shared SdkState. When the SDK is enabled,
 * it then loads a second module of services and may start tracking. enableSDK and disableSDK load
 * and unload that second module, so the services exist only while the SDK is enabled. Each public
 * call first requires init to have run and then, while disabled, either returns silently or hands
 * back a null-object implementation.
 */
package co.ab180.airbridge

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.event.StandardEventCategory
import co.ab180.airbridge.internal.Attribution
import co.ab180.airbridge.internal.Deeplinker
import co.ab180.airbridge.internal.EventBuffer
import co.ab180.airbridge.internal.EventBufferImpl
import co.ab180.airbridge.internal.EventTracker
import co.ab180.airbridge.internal.EventTrackerImpl
import co.ab180.airbridge.internal.LifecycleObserver
import co.ab180.airbridge.internal.LogHandler
import co.ab180.airbridge.internal.NetworkService
import co.ab180.airbridge.internal.Logging
import co.ab180.airbridge.internal.AirbridgeRepository
import co.ab180.airbridge.internal.AirbridgeRepositoryImpl
import co.ab180.airbridge.internal.SdkState
import co.ab180.airbridge.internal.data.AppInfoProvider
import co.ab180.airbridge.internal.data.DeviceIdProvider
import co.ab180.airbridge.internal.data.DeviceIdProviderImpl
import co.ab180.airbridge.internal.data.DeviceInfoRepository
import co.ab180.airbridge.internal.data.DeviceInfoRepositoryImpl
import co.ab180.airbridge.internal.data.ImpressionStore
import co.ab180.airbridge.internal.data.ImpressionStoreImpl
import co.ab180.airbridge.internal.data.TrackingLinkRepository
import co.ab180.airbridge.internal.state.user.Bridge
import co.ab180.airbridge.internal.storage.preference.AttributionStore
import co.ab180.airbridge.internal.storage.database.DatabaseHelper
import co.ab180.airbridge.internal.storage.database.EventDatabase
import co.ab180.airbridge.internal.storage.user.UserStorage
import co.ab180.airbridge.internal.storage.user.UserStorageImpl
import co.ab180.airbridge.internal.cleanup.DataCleaner
import co.ab180.airbridge.internal.hybrid.AirbridgeJavascriptInterface
import co.ab180.airbridge.internal.network.AirbridgeApi
import co.ab180.airbridge.internal.network.ConnectionFactory
import co.ab180.airbridge.internal.network.DefaultConnectionFactory
import co.ab180.airbridge.internal.network.model.EventOrigin
import co.ab180.airbridge.internal.network.model.EventType
import co.ab180.airbridge.throwable.AirbridgeSDKNotInitializedException
import org.koin.core.Koin
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module
import java.util.concurrent.atomic.AtomicBoolean

object Airbridge {

    /**
     * Assigned once in init. The public methods check initialized before touching it, because
     * reading it earlier would throw.
     */
    private lateinit var koin: Koin
    /**
     * Holds the module built by loadModules so that teardownSdk can unload it; it is null while
     * the SDK is disabled.
     */
    private var koinModule: Module? = null
    /**
     * Turns true on the first init call, which makes any later init call a no-op.
     */
    private val initialized = AtomicBoolean(false)

    private val lifecycleObserver = LifecycleObserver(true)
    /**
     * Resolved from the container on every read. The SdkState single sits in the base module
     * registered by init, which is never unloaded, so its flags survive disable and enable cycles.
     */
    private val state: SdkState
        get() = koin.get()

    private fun setLifecycleEnabled(enabled: Boolean) {
        // The first argument is resolved from the container by the parameter type that setEnabled
        // expects.
        lifecycleObserver.setEnabled(koin.get(), enabled)
    }

    private fun loadModules() {
        // Registers the dependencies bound to the enabled state; unloaded again in teardownSdk().
        val config: AirbridgeConfig = koin.get()
        // With createdAtStart false, each single is built lazily on its first get, not when the
        // module is loaded.
        val airbridgeModule =
            module(createdAtStart = false, override = false) {
                single<UserStorage> { UserStorageImpl() }
                single<DatabaseHelper> { DatabaseHelper(get()) }
                single<EventDatabase> { EventDatabase() }
                single<ConnectionFactory> { DefaultConnectionFactory() }
                // The config's name and token are captured when the module is built, which happens
                // on each enable.
                single<AirbridgeApi> { AirbridgeApi(config.name, config.token, get()) }
                // NetworkService resolves to the same AirbridgeApi instance, not to a second one.
                single<NetworkService> { get<AirbridgeApi>() }
                single<AttributionStore> { AttributionStore() }
                single<AppInfoProvider> { AppInfoProvider(get()) }
                single<TrackingLinkRepository> { TrackingLinkRepository() }
                single<Bridge> { Bridge() }
                single<DeviceIdProvider> { DeviceIdProviderImpl() }
                single<ImpressionStore> { ImpressionStoreImpl() }
                single<DeviceInfoRepository> { DeviceInfoRepositoryImpl() }
                single<AirbridgeRepository> { AirbridgeRepositoryImpl() }
                single<LogHandler> { LogHandler() }
                single<Deeplinker> { Deeplinker() }
                single<Attribution> { Attribution() }
                single<EventBuffer> { EventBufferImpl() }
                single<EventTracker> { EventTrackerImpl() }
            }
        koinModule = airbridgeModule
        loadKoinModules(airbridgeModule)

        // Runs only once, even if the SDK is enabled again later.
        resetEventBuffer()
        // Registered on every load and removed in teardownSdk, so repeated enable and disable
        // cycles do not stack handlers.
        Logging.addHandler(koin.get<LogHandler>())
    }

    private fun resetEventBuffer() {
        // getAndSet returns the previous value, so only the first call sees false and goes on.
        // Every later call returns at once.
        if (state.resetEventBufferChecked.getAndSet(true)) {
            return
        }

        if (koin.get<AirbridgeConfig>().isResetEventBufferEnabled) {
            val database = koin.get<DatabaseHelper>().writableDatabase
            // A null where-clause deletes every row of the event table.
            database.delete("event", null, null)
            database.close()
        }

        val app = koin.get<Application>()
        val userStorage = koin.get<UserStorage>()
        // Runs on that first pass whether or not the event table was cleared.
        DataCleaner.clean(app, userStorage)
    }

    @JvmStatic
    fun clearDeviceAlias() {
        getDeviceInfo().clearDeviceAlias()
    }

    @JvmStatic
    @JvmOverloads
    fun click(action: String, callback: AirbridgeCallback<Boolean>? = null) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        // While disabled, the call returns without ever invoking the callback.
        if (!state.enabled.get()) {
            return
        }
        AirbridgePlacement(
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get()
        ).click(action, !state.trackingStarted.get(), callback)
    }

    private fun teardownSdk() {
        state.run {
            // Clearing trackingStarted means that after a re-enable, tracking begins only through
            // startTracking, either called directly or through auto-start in enableSDK.
            trackingStarted.reset()
            stopped.reset()
        }
        Logging.removeHandler(koin.get<LogHandler>())
        // Unloading drops every single in the module, so the next loadModules builds fresh
        // instances.
        koinModule?.run { unloadKoinModules(this) }
        koinModule = null
    }

    @JvmStatic
    fun disableSDK() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        // getAndSet(false) returns the previous value, so a second disable call returns here with
        // no effect.
        if (!state.enabled.getAndSet(false)) {
            return
        }
        setLifecycleEnabled(false)
        // The tracker is notified before teardownSdk, because after the module is unloaded the
        // EventTracker can no longer be resolved.
        koin.get<EventTracker>().onDisabled()
        teardownSdk()
    }

    @JvmStatic
    fun enableSDK() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        // A second enable call returns here, so modules are never loaded twice.
        if (state.enabled.getAndSet(true)) {
            return
        }
        setLifecycleEnabled(true)
        // Must come before startTracking and onEnabled, since both resolve EventTracker from this
        // module.
        loadModules()
        if (koin.get<AirbridgeConfig>().isAutoStartTrackingEnabled) {
            startTracking()
        }
        koin.get<EventTracker>().onEnabled()
    }

    @JvmStatic
    fun expireUser() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            return
        }
        koin.get<EventTracker>().expireUser()
    }

    @JvmStatic
    fun getCurrentUser(): AirbridgeUser {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            // While disabled, callers get a null-object user instead of an exception.
            return AirbridgeUserNullImpl()
        }
        return AirbridgeUserImpl(koin.get())
    }

    @JvmStatic
    fun getDeeplink(intent: Intent, callback: AirbridgeCallback<Uri>) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            return
        }
        // While disabled, the callback is never invoked.
        koin.get<Deeplinker>().parse(intent, callback)
    }

    @JvmStatic
    fun getDeviceInfo(): AirbridgeDeviceInfo {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            // While disabled, a null-object device info is returned. The alias helpers below rely
            // on this to become no-ops.
            return AirbridgeDeviceInfoNullImpl()
        }
        return AirbridgeDeviceInfoImpl(
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get()
        )
    }

    @JvmStatic
    fun impression(action: String) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            return
        }
        // Same flow as click, without a callback.
        AirbridgePlacement(
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get()
        ).impression(action, !state.trackingStarted.get())
    }

    @JvmStatic
    fun init(app: Application, config: AirbridgeConfig) {
        // A repeated init is ignored, even when it passes a different app or config.
        if (initialized.getAndSet(true)) {
            return
        }

        // The base modules registered here are never unloaded, so the Application, the config and
        // SdkState stay resolvable after disableSDK.
        koin = startKoin {
            modules(
                module {
                    single<Application> { app }
                    single<Context> { app }
                },
                module {
                    single<AirbridgeConfig> { config }
                    single { SdkState() }
                }
            )
        }.koin

        Logging.setLogLevel(config.logLevel)
        // Sets the flag before anything is loaded, so enableSDK can later see the SDK as disabled
        // and load the modules.
        state.enabled.set(config.isSdkEnabled)
        if (config.isSdkEnabled) {
            // The services are loaded before the lifecycle observer is updated and before tracking
            // starts. In the disabled branch they are not loaded at all.
            loadModules()
            lifecycleObserver.updateEnabled(app, config.isSdkEnabled)
            if (config.isAutoStartTrackingEnabled) {
                startTracking()
            }
        } else {
            lifecycleObserver.updateEnabled(app, config.isSdkEnabled)
        }
    }

    @JvmStatic
    fun isSDKEnabled(): Boolean {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        // Reports the flag alone, which enableSDK and disableSDK keep in step with the loaded
        // module.
        return state.enabled.get()
    }

    @JvmStatic
    fun registerPushToken(token: String) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            return
        }
        koin.get<EventTracker>().registerPushToken(token)
    }

    @JvmStatic
    fun removeDeviceAlias(key: String) {
        // Goes through getDeviceInfo, so it throws before init and does nothing while disabled.
        getDeviceInfo().removeDeviceAlias(key)
    }

    @JvmStatic
    fun setDeviceAlias(key: String, value: String) {
        getDeviceInfo().setDeviceAlias(key, value)
    }

    @SuppressLint("AddJavascriptInterface")
    @JvmStatic
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun setJavascriptInterface(view: WebView, webToken: String) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            return
        }
        // Page scripts reach this object under the name AirbridgeNative. Each call adds a new
        // interface built with the given webToken.
        view.addJavascriptInterface(
            AirbridgeJavascriptInterface(
                webToken,
                koin.get(),
                koin.get()
            ),
            "AirbridgeNative"
        )
        // Writes the web token into the log at info level.
        Logging.info("Javascript interface has been injected ($webToken)")
    }

    @JvmStatic
    fun setSDKEnabled(enabled: Boolean) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        // Only delegates, so the repeat-call no-ops of enableSDK and disableSDK still apply.
        if (enabled) {
            enableSDK()
        } else {
            disableSDK()
        }
    }


    @JvmStatic
    fun startTracking() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            return
        }

        // Only the first call after init or a re-enable starts the tracker; later calls just log.
        if (state.trackingStarted.getAndSet(true)) {
            Logging.info("Airbridge SDK already started tracking")
        } else {
            koin.get<EventTracker>().startTracking()
        }
    }


    @JvmStatic
    fun trackEvent(event: Event) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!state.enabled.get()) {
            return
        }
        // Events sent before tracking starts are dropped, not buffered.
        if (!state.trackingStarted.get()) {
            Logging.info("The Event will be ignored because tracking is not started")
            return
        }
        // Every public event goes out as an undefined type with a user origin.
        koin.get<EventTracker>().track(EventType.UNDEFINED, EventOrigin.USER, event)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        standardCategory: StandardEventCategory,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        semanticAttributes: Map<String, Any>? = null,
        customAttributes: Map<String, Any>? = null
    ) {
        // Builds the Event and forwards it, so the same init, enabled and tracking checks apply.
        trackEvent(Event(
            standardCategory,
            action,
            label,
            value,
            semanticAttributes,
            customAttributes
        ))
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        category: String,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        semanticAttributes: Map<String, Any>? = null,
        customAttributes: Map<String, Any>? = null
    ) {
        // Same as the standard-category overload, but takes a free-form category string.
        trackEvent(Event(
            category,
            action,
            label,
            value,
            semanticAttributes,
            customAttributes
        ))
    }
}
