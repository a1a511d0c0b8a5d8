/*
 * Keeps one tracked job on top of the inherited scope. While that job is still active, launch
 * returns it and does not start a new coroutine. cancel stops the job first and then the whole
 * scope, and cancelJob clears the reference so the next launch starts fresh.
 */
package co.ab180.airbridge.internal.coroutine;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

public final class CancellableScope extends ScopeHolder {
    private Job job;

    public CancellableScope(String name) {
        super(name);
    }

    @Override
    public Job launch(Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> coroutine) {
        // A second launch during an active job is dropped and its coroutine block never runs.
        if (isJobActive()) {
            return this.job;
        }
        Job newJob = super.launch(coroutine);
        this.job = newJob;
        return newJob;
    }

    @Override
    public void cancel() {
        cancelJob();
        super.cancel();
    }

    public final void cancelJob() {
        Job currentJob = this.job;
        if (currentJob != null) {
            currentJob.cancel(null);
        }
        this.job = null;
    }

    public final boolean isJobActive() {
        Job currentJob = this.job;
        return currentJob != null && currentJob.isActive();
    }
}
