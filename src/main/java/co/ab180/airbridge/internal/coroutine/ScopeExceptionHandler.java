/*
 * Coroutine exception handler that ScopeHolder puts into each scope it creates; any uncaught
 * coroutine failure is logged as an error tagged with the owning holder's name.
 */
package co.ab180.airbridge.internal.coroutine;

import co.ab180.airbridge.internal.Logging;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class ScopeExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    final ScopeHolder holder;

    public ScopeExceptionHandler(CoroutineContext.Key<?> key, ScopeHolder holder) {
        super(key);
        this.holder = holder;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        // The context argument is ignored; only the holder's name tells where the failure came
        // from.
        Logging.logger.error(throwable, "Unexpected exception emitted in " + ScopeHolder.getName(holder));
    }

}
