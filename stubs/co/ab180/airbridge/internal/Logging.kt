// Stand-in for the Airbridge SDK's logger: messages at or above the configured level go to every
// added LogHandler, which writes them to android.util.Log.
package co.ab180.airbridge.internal

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object Logging {
    @JvmField
    val logger = Logger()

    private val handlers = CopyOnWriteArrayList<LogHandler>()

    @Volatile
    private var logLevel = Log.INFO

    fun addHandler(handler: LogHandler) {
        handlers.add(handler)
    }

    fun removeHandler(handler: LogHandler) {
        handlers.remove(handler)
    }

    fun setLogLevel(level: Int) {
        logLevel = level
    }

    fun info(message: String) = logger.info(message)

    private fun dispatch(level: Int, message: String, throwable: Throwable?) {
        if (level >= logLevel) {
            handlers.forEach { it.handle(level, message, throwable) }
        }
    }

    class Logger {
        fun log(message: String) = dispatch(Log.DEBUG, message, null)

        fun info(message: String) = dispatch(Log.INFO, message, null)

        fun error(throwable: Throwable, message: String) = dispatch(Log.ERROR, message, throwable)
    }
}

class LogHandler {
    fun handle(level: Int, message: String, throwable: Throwable?) {
        Log.println(level, "Airbridge", if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }
}
