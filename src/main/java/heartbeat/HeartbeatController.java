/*
 * Records and reports usage heartbeats. registerHeartbeat stores the current time and user agent
 * through HeartbeatStorage on a background executor. getEncodedHeartbeats drains all stored
 * heartbeats into a gzipped, URL-safe Base64 JSON string. Both return immediately while the device
 * user is still locked. Storage access is guarded by this object's monitor, which getHeartbeatType
 * also holds, so reads, clears and stores do not interleave.
 */
package heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import annotations.ExecutorQualifier;

import components.Component;
import components.ComponentContainer;
import components.Dependency;
import components.QualifiedType;

import core.AppInstance;

import inject.Provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.Callback;
import tasks.Callbacks;

import useragent.UserAgentSource;

public class HeartbeatController implements HeartbeatInfo, HeartbeatReporter {
    private final Context context;
    private final Executor executor;
    private final Provider<HeartbeatStorage> storage;
    private final Provider<UserAgentSource> userAgent;
    private final Set<HeartbeatConsumer> consumers;

    @Override
    public synchronized HeartbeatReporter.HeartbeatType getHeartbeatType(String heartbeatsHeader) {
        long hbTimestamp = System.currentTimeMillis();
        HeartbeatStorage storage = this.storage.get();
        if (storage.shouldSendGlobal(hbTimestamp)) {
            storage.updateGlobalTimestamp();
            return HeartbeatReporter.HeartbeatType.GLOBAL;
        }
        return HeartbeatReporter.HeartbeatType.NONE;
    }

    public static Component<HeartbeatController> getComponent() {
        QualifiedType<Executor> backgroundExecutor = QualifiedType.of(ExecutorQualifier.class, Executor.class);
        // Registers the class under itself and both interfaces. It needs a context, an app
        // instance for the persistence key, the consumer set, a user agent provider and the
        // executor qualified by ExecutorQualifier.
        return Component.builder(HeartbeatController.class, HeartbeatInfo.class, HeartbeatReporter.class).add(Dependency.required(Context.class)).add(Dependency.required(AppInstance.class)).add(Dependency.setOf(HeartbeatConsumer.class)).add(Dependency.requiredProvider(UserAgentSource.class)).add(Dependency.requiredQualified(backgroundExecutor)).factory(container -> create(backgroundExecutor, container)).build();
    }

    private HeartbeatController(Context applicationContext, String persistenceKey, Set<HeartbeatConsumer> consumers, Provider<UserAgentSource> userAgent, Executor executor) {
        // Storage is wrapped in a lambda, so each get() builds a new HeartbeatStorage over the
        // same context and persistence key instead of one at construction.
        this(() -> createStorage(applicationContext, persistenceKey), consumers, executor, userAgent, applicationContext);
    }

    private static HeartbeatController create(QualifiedType<Executor> backgroundExecutor, ComponentContainer container) {
        return new HeartbeatController(container.get(Context.class), container.get(AppInstance.class).getPersistenceKey(), container.getSet(HeartbeatConsumer.class), container.getProvider(UserAgentSource.class), container.getQualified(backgroundExecutor));
    }

    HeartbeatController(Provider<HeartbeatStorage> storage, Set<HeartbeatConsumer> consumers, Executor executor, Provider<UserAgentSource> userAgent, Context context) {
        this.storage = storage;
        this.consumers = consumers;
        this.executor = executor;
        this.userAgent = userAgent;
        this.context = context;
    }

    @Override
    public Callback<String> getEncodedHeartbeats() {
        // While the user is locked, returns an already-finished empty string without touching
        // storage.
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Callbacks.forResult("");
        }
        return Callbacks.call(this.executor, () -> HeartbeatController.this.buildEncodedHeartbeats());
    }

    public Callback<Void> registerHeartbeat() {
        // With no consumers, or while locked, nothing is stored and an already-finished null
        // result is returned.
        if (this.consumers.size() <= 0) {
            return Callbacks.forResult(null);
        }
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Callbacks.forResult(null);
        }
        return Callbacks.call(this.executor, () -> HeartbeatController.this.storeCurrentHeartbeat());
    }

    private String buildEncodedHeartbeats() throws IOException, JSONException {
        synchronized (this) {
            HeartbeatStorage storage = this.storage.get();
            // Reads every heartbeat and then clears storage under the lock, so each stored
            // heartbeat is included in one encoded string only.
            List<HeartbeatResult> heartbeats = storage.getAllHeartbeats();
            storage.clear();
            JSONArray heartbeatsArray = new JSONArray();
            for (int i = 0; i < heartbeats.size(); i++) {
                HeartbeatResult heartbeat = heartbeats.get(i);
                JSONObject singleDateHeartbeat = new JSONObject();
                singleDateHeartbeat.put("agent", heartbeat.getUserAgent());
                singleDateHeartbeat.put("dates", new JSONArray(heartbeat.getDates()));
                heartbeatsArray.put(singleDateHeartbeat);
            }
            JSONObject bundledHeartbeats = new JSONObject();
            bundledHeartbeats.put("heartbeats", heartbeatsArray);
            // The bundle is {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}.
            bundledHeartbeats.put("version", "2");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Base64 is URL-safe, unpadded and unwrapped, so the result fits in one header value.
            try (Base64OutputStream output64 = new Base64OutputStream(stream, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)) {
                // The inner try closes gzip first, writing its trailer through Base64, before the
                // outer close flushes the last Base64 characters. Reading stream before both
                // closes would cut the output short.
                try (GZIPOutputStream gzip = new GZIPOutputStream(output64)) {
                    gzip.write(bundledHeartbeats.toString().getBytes("UTF-8"));
                }
            }
            // The Base64 text is ASCII, so decoding it as UTF-8 gives the same characters.
            return stream.toString("UTF-8");
        }
    }

    private static HeartbeatStorage createStorage(Context applicationContext, String persistenceKey) {
        return new HeartbeatStorage(applicationContext, persistenceKey);
    }

    /**
     * Returns null only to fit the Void callable used by Callbacks.call.
     */
    private Void storeCurrentHeartbeat() {
        synchronized (this) {
            this.storage.get().storeHeartbeat(System.currentTimeMillis(), this.userAgent.get().getUserAgent());
        }
        return null;
    }
}
