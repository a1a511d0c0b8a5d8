/*
 * Wraps one Android TextToSpeech engine behind a single shared instance that the web bridge uses
 * to speak text and hear back about it. init() creates the engine, which finishes setup
 * asynchronously in handleInit; only a successful Korean setup sets initialized, and speak() does
 * nothing until then. Progress callbacks from the engine update the shared speaking flag and post
 * JSON results to the main thread. Start, stop and error results go to the "playTTS" callback in
 * CallbackRegistry, while completion is sent as a "playTTS" web event through WebEventBridge.
 * destroy() releases the engine and resets both flags so a later init() can build a fresh one.
 */
package app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.core.LocaleManager;
import app.jsbridge.CallbackRegistry;
import app.util.DeviceUtils;
import app.util.Logger;

import java.util.Locale;

public class TtsManager {
    private TextToSpeech tts = null;
    private Handler mainHandler;
    private boolean initialized = false;
    private boolean speaking = false;

    /**
     * The JVM creates the holder's instance on the first getInstance() call, so every caller
     * shares one engine and one set of flags.
     */
    private static class TtsManagerHolder {
        public static final TtsManager instance = new TtsManager();
    }
    public static TtsManager getInstance() {
        return TtsManagerHolder.instance;
    }

    /**
     * The engine calls this once with its setup status. A missing or unsupported Korean voice logs
     * and leaves initialized false, so every later speak() call returns at once until destroy()
     * and init() run again.
     */
    private void handleInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = applyLanguage(Locale.KOREAN);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Logger.error("TextToSpeechManager init Language is not supported");
            } else {
                Logger.error("TextToSpeechManager init SUCCESS");
                initialized = true;
                applyPitch(1.0F);
                applySpeechRate(1.0F);
                // The handler must exist before the listener is attached on the next line, because
                // every listener callback posts through mainHandler.
                mainHandler = new Handler(Looper.getMainLooper());
                tts.setOnUtteranceProgressListener(utteranceListener);
            }
        } else {
            Logger.error("TextToSpeechManager init Error : " + status);
        }
    }

    /**
     * With no engine this returns 0, which is neither LANG_MISSING_DATA nor LANG_NOT_SUPPORTED, so
     * handleInit would treat it as supported.
     */
    private int applyLanguage(Locale locale) {
        return tts == null ? 0 : tts.setLanguage(locale);
    }
    private void applyPitch(float pitch) {
        if (tts != null) {
            tts.setPitch(pitch);
        }
    }
    private void applySpeechRate(float speechRate) {
        if (tts != null) {
            tts.setSpeechRate(speechRate);
        }
    }

    /**
     * Clearing tts is what lets init() create a new engine later, since init() returns early while
     * one exists.
     */
    public void destroy() {
        if (tts != null) {
            tts.stop();

            tts.shutdown();
            tts = null;
            Logger.error("TextToSpeechManager destroySpeak");
        }
        speaking = false;
        initialized =  false;
    }

    public void init(Context context) {
        // A second init() keeps the existing engine even if its setup failed; only destroy()
        // clears it.
        if (tts != null) {
            return;
        }
        Logger.error("TextToSpeechManager init");
        tts = new TextToSpeech(context, this::handleInit);
    }

    public void speak(String id, String message) {
        // Empty text or an engine that has not finished setup is ignored without any callback to
        // the web.
        if (DeviceUtils.isNullOrEmpty(message) || !initialized) {
            return;
        }

        if (speaking) {
            stopSpeaking();
        }

        if (tts != null) {
            // id가 없으면 메시지 앞부분(최대 10자)으로 만든다
            if (DeviceUtils.isNullOrEmpty(id)) {
                // For example, "Hello, world!" has 13 characters and becomes the id "Hello, wor",
                // while "Hi" is used whole.
                if (message.length() > 10) {
                    id = message.substring(0, 10);
                } else {
                    id = message;
                }
            }
            // QUEUE_FLUSH drops anything still queued, so only the newest message plays.
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, id);
            // The flag is set right away rather than waiting for onStart, so a quick second
            // speak() still stops the first.
            speaking = true;
        }
    }

    public void stopSpeaking() {
        if (tts != null) {
            tts.stop();

        }
        speaking = false;
    }

    /**
     * The engine calls these methods off the main thread, so each one sets speaking and then posts
     * its result to the main looper before touching the web bridge.
     */
    private final UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            Logger.debug("TextToSpeechManager onStart");
            speaking = true;
            mainHandler.post(this::sendStarted);
        }
        @Override
        public void onDone(String utteranceId) {
            Logger.debug("TextToSpeechManager onDone");
            speaking = false;
            mainHandler.post(this::sendDone);
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            Logger.debug("TextToSpeechManager onStop");
            speaking = false;
            mainHandler.post(this::sendStopped);
        }

        @Override
        public void onError(String utteranceId) {
            Logger.debug("TextToSpeechManager onError");
            speaking = false;
            // The message is translated here and captured by the lambda, so the posted task only
            // builds and sends the JSON.
            String message = LocaleManager.translate("PSN_NA_090");
            mainHandler.post(() -> sendError(message));
        }
        private void sendStarted() {
            String jsonObject = "{\"result\":true}";
            CallbackRegistry.getInstance().invokeFunc("playTTS", jsonObject);
        }
        private void sendDone() {
            String jsonObject = "{\"result\":\"Done\"}";
            // This goes out as a web event rather than a registered callback, so it is dropped if
            // WebEventBridge is not ready yet.
            WebEventBridge.triggerEvent("playTTS", jsonObject);
        }

        private void sendStopped() {
            String jsonObject = "{\"result\":true}";
            CallbackRegistry.getInstance().invokeFunc("playTTS", jsonObject);
        }

        private void sendError(String message) {
            // The failure reply carries result false and a fail object with code "TTS" and the
            // translated text as msg.
            String jsonObject = "{\"result\":false, \"fail\":{\"code\":\"TTS\", \"msg\":\"" + message + "\"}}";
            CallbackRegistry.getInstance().invokeFunc("playTTS", jsonObject);
        }
    };
}
