package co.ab180.airbridge.internal.coroutine;

import kotlinx.coroutines.f0_2;
import kotlinx.coroutines.g_2;
import kotlinx.coroutines.h0_2;
import kotlinx.coroutines.i0_2;
import kotlinx.coroutines.t1_2;

import nc.w_2;

import qc.d_2;

import yc.p_2;

public class ScopeHolder {
    private h0_2 scope;

    private final String name;

    public ScopeHolder(String name) {
        this.name = name;
    }

    /**
     * Static accessor that ScopeExceptionHandler uses to name the holder in its log message.
     */
    public static final String getName(ScopeHolder holder) {
        return holder.name;
    }

    /**
     * The first launch creates the scope.
     */
    public t1_2 launch(p_2<? super h0_2, ? super d_2<? super w_2>, ? extends Object> coroutine) {
        return g_2.d(getScope(), null, null, coroutine, 3, null);
    }

    /**
     * Dropping the reference means the next launch builds a fresh scope through getScope.
     */
    public void cancel() {
        h0_2 currentScope = this.scope;
        if (currentScope != null) {
            i0_2.c(currentScope, null, 1, null);
        }
        this.scope = null;
    }

    // created lazily; uncaught exceptions in it are logged
    protected final h0_2 getScope() {
        if (this.scope == null) {
            this.scope = i0_2.a(new ScopeExceptionHandler(f0_2.j0, this));
        }
        return this.scope;
    }
}
