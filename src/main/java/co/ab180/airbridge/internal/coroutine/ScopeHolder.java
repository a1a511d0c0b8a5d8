/*
 * Owns a named coroutine scope that is built on first use and dropped on cancel. launch starts
 * each coroutine in that scope with no extra context and the default start mode, so the library's
 * default dispatcher is used. cancel stops every coroutine in the scope and nulls it, so a later
 * launch builds a new scope instead of reusing the cancelled one.
 */
package co.ab180.airbridge.internal.coroutine;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.functions.Function2;

public class ScopeHolder {
    private CoroutineScope scope;

    private final String name;

    public ScopeHolder(String name) {
        this.name = name;
    }

    /**
     * Static accessor that ScopeExceptionHandler uses to label its log lines.
     */
    public static final String getName(ScopeHolder holder) {
        return holder.name;
    }

    public Job launch(Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> coroutine) {
        return BuildersKt.launch(getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, coroutine);
    }

    public void cancel() {
        CoroutineScope currentScope = this.scope;
        if (currentScope != null) {
            CoroutineScopeKt.cancel(currentScope, null);
        }
        this.scope = null;
    }

    // created lazily; uncaught exceptions in it are logged
    protected final CoroutineScope getScope() {
        if (this.scope == null) {
            // The handler gets this holder only so that its log messages carry the name.
            this.scope = CoroutineScopeKt.CoroutineScope(new ScopeExceptionHandler(CoroutineExceptionHandler.Key, this));
        }
        return this.scope;
    }
}
