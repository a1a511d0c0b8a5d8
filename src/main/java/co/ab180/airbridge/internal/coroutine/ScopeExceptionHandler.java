package co.ab180.airbridge.internal.coroutine;

import co.ab180.airbridge.internal.Logging;

import kotlinx.coroutines.f0_2;

import qc.a_2;
import qc.g_2;

public final class ScopeExceptionHandler extends a_2 implements f0_2 {
    final ScopeHolder holder;

    public ScopeExceptionHandler(g_2.c_2 key, ScopeHolder holder) {
        super(key);
        this.holder = holder;
    }

    /**
     * Only logs the throwable with the holder's name; nothing is rethrown.
     */
    @Override
    public void handleException(g_2 context, Throwable throwable) {
        Logging.logger.error(throwable, "Unexpected exception emitted in " + ScopeHolder.getName(holder));
    }

}
