package co.ab180.airbridge.internal.coroutine;

import kotlinx.coroutines.h0_2;
import kotlinx.coroutines.t1_2;

import nc.w_2;

import qc.d_2;

import yc.p_2;

public final class CancellableScope extends ScopeHolder {
    private t1_2 job;

    public CancellableScope(String name) {
        super(name);
    }

    /**
     * While the stored job is active, the earlier result is returned and the given coroutine is
     * never started. At most one job runs at a time.
     */
    @Override // co.ab180.airbridge.internal.coroutine.ScopeHolder
    public t1_2 launch(p_2<? super h0_2, ? super d_2<? super w_2>, ? extends Object> coroutine) {
        if (isJobActive()) {
            return this.job;
        }
        t1_2 launch = super.launch(coroutine);
        this.job = launch;
        return launch;
    }

    /**
     * The job is cancelled before its scope is dropped, and both references are cleared.
     */
    @Override // co.ab180.airbridge.internal.coroutine.ScopeHolder
    public void cancel() {
        cancelJob();
        super.cancel();
    }

    public final void cancelJob() {
        t1_2 currentJob = this.job;
        if (currentJob != null) {
            t1_2.a_2.a(currentJob, null, 1, null);
        }
        this.job = null;
    }

    public final boolean isJobActive() {
        t1_2 currentJob = this.job;
        return currentJob != null && currentJob.a();
    }
}
